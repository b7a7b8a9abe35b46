package com.torrovex.push.common.utils;

import android.text.TextUtils;

import com.cm.common.runtime.ApplicationDelegate;

public class PushDefine {
    public static final String defaultAppName = ApplicationDelegate.getAppName();

    public static class MessageKey {
        public static String titleKey = "title";
        public static String contentKey = "content";
        public static String channelKey = "channel";
        public static String actionKey = "action";
        public static String pushIdKey = "pushid";
        public static String reportRatioKey = "report_ratio";
        public static String urlKey = "url";
        public static String vidKey = "vid";
        public static String uidKey = "uid";
        public static String sourceKey = "source";
        public static String largeImgUrlKey = "large_img_url";
        public static String largeImgCollapseKey = "url_large_img_collapse";
        public static String largeImgExpandKey = "url_large_img_expand";
        public static String leftSmallIconKey = "url_left_small_icon";
        public static String rightImgKey = "url_img_right";
        public static String multLinesKey = "mult_lines";
        public static String feedIdKey = "feed_id";
        public static String msgIdKey = "msgid";
        public static String topicIdKey = "topic_id";
        public static String topicNameKey = "topic_name";
    }

    public static class MessageChannel {
    }

    public static class MessagePushType {
        public static int parseType(String typeString) {
            if (TextUtils.isEmpty(typeString) || typeString.equals("0")) {
                return 1;
            }
            return Integer.parseInt(typeString);
        }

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
