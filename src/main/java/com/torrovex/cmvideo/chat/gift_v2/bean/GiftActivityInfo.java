package com.torrovex.cmvideo.chat.gift_v2.bean;

import android.text.TextUtils;

public class GiftActivityInfo {
    public String tabId;
    public String name;
    public String id;
    public int type;
    public String tabName;
    public Object extra;

    /**
     * Two activities match on id and type alone; name, tabId, tabName and extra are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof GiftActivityInfo) {
            GiftActivityInfo other = (GiftActivityInfo) o;
            return TextUtils.equals(id, other.id) && type == other.type;
        }
        return false;
    }

    /**
     * Only types 1 through 8 count as valid; GiftTabV2 adds its two placeholder slots to tabs of
     * these types.
     */
    public static boolean isValidType(int type) {
        return type == 1 || type == 2 || type == 3 || type == 4 || type == 5 || type == 6 || type == 7|| type == 8;
    }
}
