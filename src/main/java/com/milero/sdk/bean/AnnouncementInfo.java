/*
 * Config notice filled by fastjson through the setters; isShow is true only for show equal to 1,
 * so 0 or any other value counts as hidden.
 */
package com.milero.sdk.bean;

public class AnnouncementInfo {
    private String title;
    private String content;
    private int show;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setShow(int show) {
        this.show = show;
    }

    public boolean isShow() {
        return show == 1;
    }
}
