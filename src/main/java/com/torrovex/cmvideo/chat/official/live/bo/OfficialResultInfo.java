/*
 * Carries the four counters shown in the end-of-broadcast result dialog, parsed from the data
 * object of the analysis response.
 */
package com.torrovex.cmvideo.chat.official.live.bo;

import org.json.JSONObject;

public class OfficialResultInfo {
    public int diamonds; // 钻石数
    public int onlinePeak; // 在线人数峰值
    public int shared; // 分享数
    public int followed; // 关注人数

    /**
     * Missing or non-numeric keys become 0 through optInt; only a null object yields null.
     */
    public static OfficialResultInfo fromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        OfficialResultInfo resultInfo = new OfficialResultInfo();
        resultInfo.diamonds = jsonObject.optInt("diamonds");
        resultInfo.onlinePeak = jsonObject.optInt("online_peak");
        resultInfo.shared = jsonObject.optInt("shared");
        resultInfo.followed = jsonObject.optInt("followed");
        return resultInfo;
    }
}
