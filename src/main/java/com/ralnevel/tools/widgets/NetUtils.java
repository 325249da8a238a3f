/*
 * Reads a response stream into a string.
 */
package com.ralnevel.tools.widgets;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class NetUtils {

    /** Reads the stream to its end as UTF-8 text. */
    public static String readString(InputStream in) throws IOException {
        // All bytes are collected before decoding, so a UTF-8 character split across two reads
        // stays whole. The stream is not closed here; the caller closes it.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
