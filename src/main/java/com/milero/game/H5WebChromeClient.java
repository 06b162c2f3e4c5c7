/*
 * Copies each title the WebView reports into the owning activity's mTitle field after the base
 * handling, so the activity holds the latest page title.
 */
package com.milero.game;

import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

/**
 * Keeps the page title.
 */
public class H5WebChromeClient extends WebChromeClient {
    public H5GameActivity mActivity;

    public H5WebChromeClient(H5GameActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        mActivity.mTitle = title;
    }
}
