/*
 * Shared push constants: the message field names read through PushMessage.getValue, the app name
 * from the application delegate, and parsing of the push type string. The other nested classes are
 * empty.
 */
package com.torrovex.push.common.utils;

import android.text.TextUtils;

import com.cm.common.runtime.ApplicationDelegate;

public class PushDefine {
    /**
     * Read once, when PushDefine is first loaded.
     */
    public static final String defaultAppName = ApplicationDelegate.getAppName();

    public static class MessageKey {
        public static String TITLE = "title";
        public static String CONTENT = "content";
        public static String CHANNEL = "channel";
        public static String ACTION = "action";
        public static String PUSH_ID = "pushid";
        /**
         * Same key that PushMessage.parse reads to set its report ratio.
         */
        public static String REPORT_RATIO = "report_ratio";
        public static String URL = "url";
        public static String VID = "vid";
        public static String UID = "uid";
        public static String SOURCE = "source";
        public static String LARGE_IMG_URL = "large_img_url";
        public static String LARGE_IMG_COLLAPSE_URL = "url_large_img_collapse";
        public static String LARGE_IMG_EXPANDED_URL = "url_large_img_expand";
        public static String LEFT_SMALL_ICON_URL = "url_left_small_icon";
        public static String RIGHT_IMG_URL = "url_img_right";
        public static String MULT_LINES = "mult_lines";
        public static String FEED_ID = "feed_id";
        public static String MSG_ID = "msgid";
        public static String TOPIC_ID = "topic_id";
        public static String TOPIC_NAME = "topic_name";
        public static String OBJECT = "object";
        public static String PUSH_TYPE = "pushtype";
    }

    public static class MessageChannel {
    }

    public static class MessagePushType {
        public static int parseType(String typeString) {
            // Null, empty and "0" all map to 1. Other text goes to Integer.parseInt, so "2" gives
            // 2 and a non-numeric string throws NumberFormatException.
            if (TextUtils.isEmpty(typeString) || typeString.equals("0")) {
                return 1;
            }
            return Integer.parseInt(typeString);
        }

        /**
         * True for "2" and false for empty, "0" or "1". Throws on non-numeric text, as parseType
         * does.
         */
        public static boolean isPushTypeTwo(String typeString) {
            return parseType(typeString) == 2;
        }
    }

    public static class ResultPageType {
    }

    public static class PushFrom {
    }

    public static class PushThrough {
    }
}
