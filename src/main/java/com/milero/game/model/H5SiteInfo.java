/*
 * Holds the URLs, timing values and gift code for one H5 site entry and lets Android pass it
 * between components as a Parcelable. writeToParcel and the Parcel constructor handle the same
 * five fields in the same order, and CREATOR connects that constructor to the framework's
 * unmarshalling.
 */
package com.milero.game.model;

import android.os.Parcel;
import android.os.Parcelable;

public class H5SiteInfo implements Parcelable {
    public String miniGameUrl;
    public String siteUrl;
    public int delayTime;
    public int showCloseBtntime;
    public String giftCode;

    public int getDelayTime() {
        return delayTime;
    }

    public String getGiftCode() {
        return giftCode;
    }

    public String getMiniGameUrl() {
        return miniGameUrl;
    }

    public int getShowCloseBtntime() {
        return showCloseBtntime;
    }

    public String getSiteUrl() {
        return siteUrl;
    }

    public void setDelayTime(int delayTime) {
        this.delayTime = delayTime;
    }

    public void setGiftCode(String giftCode) {
        this.giftCode = giftCode;
    }

    public void setMiniGameUrl(String miniGameUrl) {
        this.miniGameUrl = miniGameUrl;
    }

    public void setShowCloseBtntime(int showCloseBtntime) {
        this.showCloseBtntime = showCloseBtntime;
    }

    public void setSiteUrl(String siteUrl) {
        this.siteUrl = siteUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes miniGameUrl, siteUrl, delayTime, showCloseBtntime and giftCode in this order. The
     * Parcel constructor reads them back by position, so reordering or adding a field here needs
     * the identical change there, or values land in the wrong fields.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.miniGameUrl);
        parcel.writeString(this.siteUrl);
        parcel.writeInt(this.delayTime);
        parcel.writeInt(this.showCloseBtntime);
        parcel.writeString(this.giftCode);
    }

    public static final Creator<H5SiteInfo> CREATOR = new Creator<H5SiteInfo>() {
        @Override
        public H5SiteInfo createFromParcel(Parcel parcel) {
            return new H5SiteInfo(parcel);
        }

        @Override
        public H5SiteInfo[] newArray(int size) {
            return new H5SiteInfo[size];
        }
    };

    /**
     * The no-argument constructor leaves the strings null and the ints 0, for callers that fill
     * the fields through the setters.
     */
    public H5SiteInfo() {
    }

    public H5SiteInfo(Parcel parcel) {
        miniGameUrl = parcel.readString();
        siteUrl = parcel.readString();
        delayTime = parcel.readInt();
        showCloseBtntime = parcel.readInt();
        giftCode = parcel.readString();
    }
}
