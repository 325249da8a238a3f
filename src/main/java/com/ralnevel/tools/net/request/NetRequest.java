/*
 * Sends a form-encoded POST on a new thread and hands the result back on the main thread.
 * startBaseRequest builds the connection through open, which adds timeouts and the token header,
 * then writes params as UTF-8. reply returns the body only for status 200 and disconnects in every
 * case. Any IOException, including the one reply throws for another status, becomes onError with
 * code -1. UploadRequest reuses open, reply and onMain.
 */
package com.ralnevel.tools.net.request;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ralnevel.tools.net.request.interfa.BaseRequestListener;
import com.ralnevel.tools.set.AppSet;
import com.ralnevel.tools.widgets.NetUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Runs one form POST of params on a worker thread (every screen asks for method 1) with the
 * saved token as the "token" header, and reports to the listener on the main thread.
 */
public class NetRequest {

    /**
     * onStart runs on the caller's thread before the worker starts. onResponse or onError come
     * later through onMain, so listeners may touch views. Only IOException is caught, so a
     * RuntimeException in the worker ends it without either callback.
     */
    public void startBaseRequest(String url, int method, String params, int tag, BaseRequestListener listener) {
        listener.onStart(tag);
        new Thread(() -> {
            try {
                HttpURLConnection c = open(url, "POST");
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                c.setDoOutput(true);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(params.getBytes(StandardCharsets.UTF_8));
                }
                String body = reply(c);
                onMain(() -> listener.onResponse(tag, body));
            } catch (IOException e) {
                // String.valueOf turns a null exception message into the text "null", so the
                // listener never gets a null msg.
                onMain(() -> listener.onError(tag, -1, String.valueOf(e.getMessage())));
            }
        }).start();
    }

    static HttpURLConnection open(String url, String method) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Connecting may take up to 10 s and each read up to 30 s; a timeout is an IOException and
        // so ends in onError.
        c.setConnectTimeout(10000);
        c.setReadTimeout(30000);
        c.setRequestMethod(method);
        // The header is left out while AppSet.token is null or empty, that is before a user has
        // signed in.
        if (!TextUtils.isEmpty(AppSet.token)) {
            c.setRequestProperty("token", AppSet.token);
        }
        return c;
    }

    /** The body of an HTTP 200 reply; any other status is an IOException. */
    static String reply(HttpURLConnection c) throws IOException {
        try {
            int status = c.getResponseCode();
            // For example, a 401 reply throws IOException("HTTP 401") here and its body is never
            // read.
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + status);
            }
            try (InputStream in = c.getInputStream()) {
                return NetUtils.readString(in);
            }
        } finally {
            // Runs both after a successful read and after a throw, so the connection is
            // disconnected whichever way reply ends.
            c.disconnect();
        }
    }

    static void onMain(Runnable r) {
        // A Handler on the main looper is made on each call. post queues r behind pending
        // main-thread work, so r never runs inline, even when onMain is called from the main
        // thread.
        new Handler(Looper.getMainLooper()).post(r);
    }
}
