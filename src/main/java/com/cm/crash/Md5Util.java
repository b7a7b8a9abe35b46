/*
 * Computes MD5 digests of a file or an input stream, read in 1024-byte chunks, and renders them as
 * 32 lowercase hex characters; each failure returns null.
 */
package com.cm.crash;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class Md5Util {

    public static String md5OfFile(File file) {
        // Directories and missing paths give null before any reading.
        if (!file.isFile()) {
            return null;
        }
        MessageDigest digest = null;
        FileInputStream in = null;
        byte buffer[] = new byte[1024];
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
            // On an exception the stream is closed in the catch block below.
            in.close();
        } catch (Exception e) {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
            return null;
        }
        return toHex(digest.digest());
    }

    public static String md5OfStream(InputStream stream) {
        if (stream == null) {
            return null;
        }
        MessageDigest digest = null;
        byte buffer[] = new byte[1024];
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
            while ((len = stream.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
            // The stream is closed here after a full read; when reading throws, null is returned
            // and the stream is left open for the caller.
            stream.close();
        } catch (Exception e) {
            return null;
        }
        return toHex(digest.digest());
    }

    private static String toHex(byte[] data) {
        if (data == null) {
            return null;
        }

        int l = data.length;

        StringBuilder out = new StringBuilder(l << 1);

        // two characters form the hex value.
        for (int i = 0; i < l; i++) {
            // High nibble first: byte 0xA5 gives "a" then "5", and 0x0F gives "0f", so each byte
            // takes exactly two characters. The masks strip sign extension from negative bytes.
            out.append("0123456789abcdef".charAt((0xF0 & data[i]) >>> 4));
            out.append("0123456789abcdef".charAt((0x0F & data[i])));
        }

        return out.toString();
    }
}
