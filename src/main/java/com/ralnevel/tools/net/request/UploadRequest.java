/*
 * Builds a multipart/form-data body by hand and POSTs it on a worker thread. It uses NetRequest's
 * open and reply, so it gets the same token header, timeouts and 200-only rule. Text fields go
 * first, then each file as an octet-stream part, then the closing boundary. onLoading is called
 * once after each file, with the file bytes sent so far against the sum of all file lengths.
 * startUploadList only turns photos into the name-to-file map that startUpload takes.
 */
package com.ralnevel.tools.net.request;

import android.content.Context;

import com.ralnevel.tools.net.request.interfa.LoadListener;
import com.ralnevel.tools.widgets.photo.bean.PhotoItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * multipart/form-data POST of text fields and files, with the "token" header, on a worker thread;
 * the listener is called on the main thread and onSuccess gets the raw body.
 */
public class UploadRequest {
    private static final UploadRequest INSTANCE = new UploadRequest();

    /**
     * Every call returns the same instance, and it keeps no state from one upload to the next.
     */
    public static UploadRequest getInstance(Context context) {
        return INSTANCE;
    }

    /** Each photo is one file part named by its PhotoItem name; fileKey is not used. */
    public void startUploadList(String url, int tag, Map<String, String> params, String fileKey,
                                ArrayList<PhotoItem> photos, LoadListener listener) {
        // LinkedHashMap keeps the photos' order as the order of the parts. Two photos with the
        // same name leave only the later file, in the first one's position.
        Map<String, File> files = new LinkedHashMap<>();
        for (PhotoItem photo : photos) {
            files.put(photo.getName(), new File(photo.getPath()));
        }
        startUpload(url, tag, params, files, listener);
    }

    public void startUpload(String url, int tag, Map<String, String> params, Map<String, File> files,
                            LoadListener listener) {
        listener.onStart(tag);
        new Thread(() -> {
            try {
                // The boundary is written with a leading "--" before each part and with a trailing
                // "--" at the end. The millisecond clock makes it different for each upload.
                String boundary = "----upload" + System.currentTimeMillis();
                HttpURLConnection c = NetRequest.open(url, "POST");
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                // total counts file bytes only, not the headers or text fields. Files of 1000 and
                // 500 bytes give onLoading(1500, 1000), then onLoading(1500, 1500).
                long total = 0;
                for (File file : files.values()) {
                    total += file.length();
                }
                long sent = 0;
                try (OutputStream out = c.getOutputStream()) {
                    for (Map.Entry<String, String> field : params.entrySet()) {
                        // Each field part is a boundary line, a Content-Disposition naming the
                        // key, a blank line, the value and a CRLF. Keys and values are written as
                        // they are, without escaping.
                        write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\""
                                + field.getKey() + "\"\r\n\r\n" + field.getValue() + "\r\n");
                    }
                    for (Map.Entry<String, File> part : files.entrySet()) {
                        write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + part.getKey()
                                + "\"; filename=\"" + part.getValue().getName()
                                + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
                        try (InputStream in = new FileInputStream(part.getValue())) {
                            byte[] buffer = new byte[8192];
                            // Copies the file in 8 KB chunks, and sent grows by the size of each
                            // chunk.
                            for (int n; (n = in.read(buffer)) != -1; ) {
                                out.write(buffer, 0, n);
                                sent += n;
                            }
                        }
                        // This CRLF ends the file's content before the next boundary line.
                        write(out, "\r\n");
                        // The lambda can only capture effectively final values, and sent keeps
                        // changing, so copies are made for each post.
                        long total1 = total, sent1 = sent;
                        NetRequest.onMain(() -> listener.onLoading(total1, sent1));
                    }
                    // Leaving the try block closes the stream, so the whole body is sent before
                    // reply asks for the status.
                    write(out, "--" + boundary + "--\r\n");
                }
                String body = NetRequest.reply(c);
                // msg is always empty here; the listener gets the raw body and parses it itself.
                NetRequest.onMain(() -> listener.onSuccess(tag, "", body));
            } catch (IOException e) {
                // A missing file (FileNotFoundException) or a status other than 200 ends here as
                // onError(tag, -1, message).
                NetRequest.onMain(() -> listener.onError(tag, -1, String.valueOf(e.getMessage())));
            }
        }).start();
    }

    /**
     * UTF-8 keeps non-ASCII names and values as they were typed.
     */
    private static void write(OutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.UTF_8));
    }
}
