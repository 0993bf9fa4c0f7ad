package com.am.analytics;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Sends one batch to the stats server. It blocks, so callers run it off the main thread.
 */
public class Requester {

    public interface Callback {
        void onSuccess();

        void onError(String message);
    }

    private final Context context;
    private final String data;
    private final Callback callback;

    public Requester(Context context, String data, Callback callback) {
        this.context = context;
        this.data = data;
        this.callback = callback;
    }

    /**
     * POSTs the JSON array text to Analytics.URL with the session cookie, then calls exactly one
     * of onSuccess (HTTP 200) and onError.
     */
    public void request() {
        int code;
        try {
            code = post(Analytics.URL, data, Analytics.cookieString);
        } catch (IOException | RuntimeException e) {
            Log.e(BuildConfig.TAG, "Request failed", e);
            callback.onError(String.valueOf(e.getMessage()));
            return;
        }
        if (code == HttpURLConnection.HTTP_OK) {
            callback.onSuccess();
        } else {
            callback.onError("HTTP " + code);
        }
    }

    /**
     * POSTs a JSON body and returns the HTTP status; a null cookie sends no Cookie header.
     */
    public static int post(String url, String body, String cookie) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            if (cookie != null) {
                connection.setRequestProperty("Cookie", cookie);
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (in != null) {
                in.close();
            }
            return code;
        } finally {
            connection.disconnect();
        }
    }
}
