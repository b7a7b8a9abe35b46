/*
 * Reads typed values from a MediaFormat and returns a caller-given default when the key is absent,
 * so the typed getter is never called for a missing key.
 */
package com.ralviria.recordlib.service.util;

import android.media.MediaFormat;

import java.nio.ByteBuffer;

public class MediaFormatHelper {

    /**
     * containsKey is checked first, and only a present key is read with the matching typed getter.
     */
    public static int getInteger(MediaFormat f, String name, int defaultValue) {
        return f.containsKey(name) ?
                f.getInteger(name) : defaultValue;
    }

    public static long getLong(MediaFormat f, String name, long defaultValue) {
        return f.containsKey(name) ?
                f.getLong(name) : defaultValue;
    }

    public static String getString(MediaFormat f, String name, String defaultValue) {
        return f.containsKey(name) ?
                f.getString(name) : defaultValue;
    }

    public static float getFloat(MediaFormat f, String name, float defaultValue) {
        return f.containsKey(name) ?
                f.getFloat(name) : defaultValue;
    }

    public static ByteBuffer getByteBuffer(MediaFormat f, String name,
                                           ByteBuffer defaultValue) {
        return f.containsKey(name) ?
                f.getByteBuffer(name) : defaultValue;
    }

    /**
     * The two-argument overloads default to 0, 0L, 0.0f or null, so a stored zero cannot be told
     * apart from an absent key.
     */
    public static int getInteger(MediaFormat f, String name) {
        return getInteger(f, name, 0);
    }

    public static long getLong(MediaFormat f, String name) {
        return getLong(f, name, 0L);
    }

    public static String getString(MediaFormat f, String name) {
        return getString(f, name, null);
    }

    public static float getFloat(MediaFormat f, String name) {
        return getFloat(f, name, 0.0f);
    }

    public static ByteBuffer getByteBuffer(MediaFormat f, String name) {
        return getByteBuffer(f, name, null);
    }
}
