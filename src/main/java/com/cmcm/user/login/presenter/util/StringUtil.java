package com.cmcm.user.login.presenter.util;

import android.text.TextUtils;

import java.text.Normalizer;

/**
 * Text helpers for names and messages that users type: normalizing, filtering out invisible
 * characters, trimming and the comparison of a data key with a number.
 */
public class StringUtil {

    /**
     * Composes the characters of the text (NFC), so that a name typed in several forms compares
     * equal. null gives "".
     */
    public static String normalize(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        return Normalizer.normalize(text, Normalizer.Form.NFC);
    }

    /**
     * Drops control and format characters (zero-width and direction marks), keeping line breaks.
     */
    public static String filterText(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        StringBuilder builder = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            int type = Character.getType(c);
            if (c == '\n' || (type != Character.CONTROL && type != Character.FORMAT)) {
                builder.append(c);
            }
        }
        return builder.toString();
    }

    /**
     * A name as a list shows it on one line: null gives "" and line breaks become spaces.
     */
    public static String formatName(String name) {
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        return name.replace('\r', ' ').replace('\n', ' ').trim();
    }

    /**
     * Trims the blanks at both ends, the full-width space (U+3000) included.
     */
    public static String trimText(String text) {
        if (text == null) {
            return "";
        }
        int start = 0;
        int end = text.length();
        while (start < end && isBlank(text.charAt(start))) {
            start++;
        }
        while (end > start && isBlank(text.charAt(end - 1))) {
            end--;
        }
        return text.substring(start, end);
    }

    private static boolean isBlank(char c) {
        return Character.isWhitespace(c) || Character.isSpaceChar(c);
    }

    /**
     * Whether the data key is the given number.
     */
    public static boolean isTag(String key, int tag) {
        return TextUtils.equals(key, String.valueOf(tag));
    }

    public static boolean isEmpty(String text) {
        return TextUtils.isEmpty(text);
    }
}
