/*
 * Maps share ids to display resources. buildShareResources fills the shared static resDataMap with
 * seven ShareResData entries, each holding an icon, a title string and, where one applies, an app
 * package name. It returns that same map rather than a new one.
 */
package com.cmcm.live.utils;

import com.cmcm.livesdk.R;

import java.util.HashMap;

public class ShareResUtil {

    public static HashMap<Integer, ShareResData> resDataMap = new HashMap<Integer, ShareResData>();

    /**
     * Calling this again re-puts the same seven keys, so their entries are replaced rather than
     * duplicated, while any other keys callers added remain.
     */
    public static HashMap<Integer, ShareResData> buildShareResources() {

        // Entries with no app package use an empty string, not null, for packageName.
        resDataMap.put(100, new ShareResData(100, R.drawable.ic_sns_fb_connected, R.string.facebook, ""));
        resDataMap.put(105, new ShareResData(105, R.drawable.share_icon_snapchat, R.string.snapchat, "com.snapchat.android"));
        resDataMap.put(111, new ShareResData(111, R.drawable.share_icon_whatsapp, R.string.whatsapp, "com.whatsapp"));
        resDataMap.put(114, new ShareResData(114, R.drawable.share_icon_family, R.string.group, ""));
        resDataMap.put(118, new ShareResData(118, R.drawable.login_icon_big_email, R.string.email_login_title, ""));
        resDataMap.put(119, new ShareResData(119, R.drawable.share_icon_message, R.string.permgrouplab_sms, ""));
        resDataMap.put(103, new ShareResData(103, R.drawable.share_icon_link, R.string.share_dialog_copy_link, ""));

        return resDataMap;
    }

    public static class ShareResData {

        public int type;
        public int iconRes;
        public int titleRes;
        public String subtitle;
        public String packageName;

        public ShareResData() {}

        /**
         * The public four-argument constructor always sets subtitle to an empty string.
         */
        public ShareResData(int type, int icon, int title, String packageName) {
            this(type, icon, title, packageName, "");
        }

        private ShareResData(int type, int icon, int title, String packageName, String subtitle) {
            this.type = type;
            this.iconRes = icon;
            this.titleRes = title;
            this.packageName = packageName;
            this.subtitle = subtitle;
        }
    }

}
