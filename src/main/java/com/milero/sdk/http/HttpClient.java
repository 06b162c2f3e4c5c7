/*
 * Sends POST requests off the main thread and reports the outcome on the main thread. The public
 * methods only build the body and content type. send queues the work on a shared cached thread
 * pool, runs the connection there, and posts the listener call through a main-looper Handler.
 * Plain posts hand the raw response text to onSucceed, while uploads parse it as JSON first.
 */
package com.milero.sdk.http;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.milero.sdk.config.UrlConfig;
import com.milero.sdk.net.HttpListener;
import com.milero.sdk.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends requests on a worker thread and calls the listener back on the main thread.
 */
public class HttpClient {
    /**
     * Shared by every request; idle threads are reused and new ones are created when all are busy.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * The activity is not used; the request goes to the API URL from UrlConfig.
     */
    public static void post(Activity activity, Map<String, Object> params, String tag, HttpListener listener) {
        post(UrlConfig.getApiUrl(), params, tag, listener);
    }

    public static void request(Context context, Map<String, Object> params, String tag, HttpListener listener) {
        post(UrlConfig.getApiUrl(), params, tag, listener);
    }

    /**
     * POSTs the map as a UTF-8 form to url.
     */
    public static void post(final String url, Map<String, Object> params, final String tag, final HttpListener listener) {
        StringBuilder sb = new StringBuilder();
        try {
            // Each entry becomes key=value with both sides URL-encoded and joined by &; a null
            // value is sent as an empty string, so {a=1, b=null} becomes a=1&b=.
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append("&");
                }
                Object value = entry.getValue();
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append("=")
                        .append(URLEncoder.encode(value == null ? "" : value + "", "UTF-8"));
            }
        } catch (IOException e) {
            // UTF-8 is always supported, so the encoding exception is not expected; it is rethrown
            // unchecked.
            throw new IllegalStateException(e);
        }
        send(url, "application/x-www-form-urlencoded", sb.toString().getBytes(StandardCharsets.UTF_8), tag, listener, false);
    }

    /**
     * Uploads the bitmap as PNG. On success the listener gets what 0 and the stored image URL;
     * a refusal gives the server's ret as what and its msg.
     */
    public static void uploadImage(Activity activity, String url, Bitmap bitmap, int type, HttpListener listener) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG ignores the quality argument, so the image is sent lossless.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // type travels as a query parameter, and the URL doubles as the tag handed back to the
        // listener.
        send(url + "?type=" + type, "image/png", out.toByteArray(), url, listener, true);
    }

    private static void send(final String url, final String contentType, final byte[] body, final String tag,
                             final HttpListener listener, final boolean upload) {
        // Created on the calling thread but bound to the main looper, so both callbacks run on the
        // UI thread whatever thread called send.
        final Handler handler = new Handler(Looper.getMainLooper());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    // Ten seconds to connect and fifteen to read; a timeout raises an exception
                    // and ends in onFailed.
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(15000);
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", contentType);
                    OutputStream os = conn.getOutputStream();
                    os.write(body);
                    os.close();
                    int code = conn.getResponseCode();
                    // Any status other than 200 is turned into an exception so it takes the same
                    // failure path as a network error.
                    if (code != HttpURLConnection.HTTP_OK) {
                        throw new IOException("http " + code);
                    }
                    InputStream in = conn.getInputStream();
                    ByteArrayOutputStream buf = new ByteArrayOutputStream();
                    byte[] b = new byte[4096];
                    int n;
                    // read returns -1 at the end of the stream, which stops the copy.
                    while ((n = in.read(b)) > 0) {
                        buf.write(b, 0, n);
                    }
                    in.close();
                    conn.disconnect();
                    final String response = buf.toString("UTF-8");
                    LogUtil.d(url + " -> " + response);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!upload) {
                                listener.onSucceed(0, tag, response);
                                return;
                            }
                            JSONObject obj = JSON.parseObject(response);
                            int ret = obj.getIntValue("ret");
                            if (ret == 0) {
                                listener.onSucceed(0, tag, obj.getJSONObject("data").getString("url"));
                            } else {
                                listener.onSucceed(ret, tag, obj.getString("msg"));
                            }
                        }
                    });
                } catch (final Exception e) {
                    LogUtil.e(url + " failed: " + e);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Every failure caught above reports what -1 and a fixed
                            // network-failure message, not the exception's text, which only goes
                            // to the log.
                            listener.onFailed(-1, "网络请求失败");
                        }
                    });
                }
            }
        });
    }
}
