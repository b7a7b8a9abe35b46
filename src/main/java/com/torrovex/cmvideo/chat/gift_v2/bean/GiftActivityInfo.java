/*
 * Holds one gift activity's descriptive fields plus an opaque extra payload. Equality uses only
 * subtitle and type, and a static check accepts activity types 1 through 8 inclusive.
 */
package com.torrovex.cmvideo.chat.gift_v2.bean;

import android.text.TextUtils;

public class GiftActivityInfo {
    public String activityId;
    public String title;
    public String subTitle;
    public int type;
    public String url;
    public Object extra;

    /**
     * Two activities match on subTitle and type alone; title, activityId, url and extra are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof GiftActivityInfo) {
            GiftActivityInfo other = (GiftActivityInfo) o;
            return TextUtils.equals(subTitle, other.subTitle) && type == other.type;
        }
        return false;
    }

    /**
     * Any value outside 1 to 8, such as 0 or 9, returns false.
     */
    public static boolean isValidType(int type) {
        return type == 1 || type == 2 || type == 3 || type == 4 || type == 5 || type == 6 || type == 7|| type == 8;
    }
}
