package com.milero.sdk.net;

/**
 * Result of an HttpClient call, delivered on the main thread. what is 0 for a completed request.
 */
public interface HttpListener {
    void onSucceed(int what, String tag, String response);

    void onFailed(int what, String error);
}
