/*
 * Plain holder for a signed-in user's account, session and verification data; each field is public
 * and also has a getter and setter named after it.
 */
package com.milero.sdk.bean;

public class UserInfo {
    /**
     * The only long field; the string account id is held separately in user_id.
     */
    public long guid;
    public String user_id;
    public String user_name;
    public int platform_currency;
    public String session_id;
    public int pkg_discount;
    /**
     * is_bindphone, is_idauth, id_auth and is_adult are ints rather than booleans, so callers
     * compare them against numbers, not against true or false.
     */
    public int is_bindphone;
    public String user_phone;
    public int is_idauth;
    public int id_auth;
    public int is_adult;
    /**
     * remaining_time is a String, not a number, so any arithmetic on it needs parsing first.
     */
    public String remaining_time;
    public String notice_popup;
    public String notice_no_popup;

    /**
     * The accessors keep the fields' underscores (getUser_id, setIs_adult), so each maps
     * one-to-one onto a field. Renaming a field without renaming its accessors breaks that match.
     */
    public long getGuid () {
        return guid;
    }

    public void setGuid (long guid) {
        this.guid = guid;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public int getPlatform_currency() {
        return platform_currency;
    }

    public void setPlatform_currency(int platform_currency) {
        this.platform_currency = platform_currency;
    }

    public String getSession_id() {
        return session_id;
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }

    public int getPkg_discount() {
        return pkg_discount;
    }

    public void setPkg_discount(int pkg_discount) {
        this.pkg_discount = pkg_discount;
    }

    public int getIs_bindphone() {
        return is_bindphone;
    }

    public void setIs_bindphone(int is_bindphone) {
        this.is_bindphone = is_bindphone;
    }

    public String getUser_phone() {
        return user_phone;
    }

    public void setUser_phone(String user_phone) {
        this.user_phone = user_phone;
    }

    public int getIs_idauth() {
        return is_idauth;
    }

    public void setIs_idauth(int is_idauth) {
        this.is_idauth = is_idauth;
    }

    public int getId_auth() {
        return id_auth;
    }

    public void setId_auth(int id_auth) {
        this.id_auth = id_auth;
    }

    public int getIs_adult() {
        return is_adult;
    }

    public void setIs_adult(int is_adult) {
        this.is_adult = is_adult;
    }

    public String getRemaining_time() {
        return remaining_time;
    }

    public void setRemaining_time(String remaining_time) {
        this.remaining_time = remaining_time;
    }

    public String getNotice_popup() {
        return notice_popup;
    }

    public void setNotice_popup(String notice_popup) {
        this.notice_popup = notice_popup;
    }

    public String getNotice_no_popup() {
        return notice_no_popup;
    }

    public void setNotice_no_popup(String notice_no_popup) {
        this.notice_no_popup = notice_no_popup;
    }
}
