package com.milero.game;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * Keeps the game's navigation in the game WebView, and drops the history once a new game is
 * loaded over the old one.
 */
public class H5WebClient extends WebViewClient {
    public H5GameActivity mActivity;

    public H5WebClient(H5GameActivity activity) {
        mActivity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        super.doUpdateVisitedHistory(view, url, isReload);
        if (mActivity.needClearHistory) {
            mActivity.needClearHistory = false;
            view.clearHistory();
        }
    }
}
