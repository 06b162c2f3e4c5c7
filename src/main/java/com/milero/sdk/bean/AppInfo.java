/*
 * Holds the app's id, key and SDK version, all fixed at construction, plus one config holder
 * created with the object and filled later when the config request succeeds.
 */
package com.milero.sdk.bean;

public class AppInfo {
    private String appId;
    private String appKey;
    private String sdkVersion;
    private AppConfigInfo appConfigInfo = new AppConfigInfo();

    public AppInfo(String appId, String appKey, String sdkVersion) {
        this.appId = appId;
        this.appKey = appKey;
        this.sdkVersion = sdkVersion;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public AppConfigInfo getAppConfigInfo() {
        return appConfigInfo;
    }
}
