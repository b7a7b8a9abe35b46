/*
 * Holds one scheduled programme entry and builds it from a server JSON object. The list parser
 * calls fromJson for each element of the list array, and the adapter reads these fields to render
 * a row.
 */
package com.torrovex.cmvideo.chat.official.live.bo;

import org.json.JSONObject;

public class OfficialChannelInfo {
    public String programId; // 节目id
    public String userId; // 用户id
    public String userName; // 用户名
    public String coverUrl; // 封面
    public String subject; // 标题
    public String timeText; // 时间文本
    public long startTime; // 开始时间
    public long endTime; // 结束时间
    public int followed; // 是否关注

    /**
     * Returns null only for a null argument. Missing keys fall back to optString's empty string
     * and to zero from optLong and optInt, so an entry with no pid and no uid has empty ids, which
     * the adapter shows as a loading placeholder.
     */
    public static OfficialChannelInfo fromJson(JSONObject channelJson) {
        if (channelJson == null) {
            return null;
        }
        OfficialChannelInfo result = new OfficialChannelInfo();
        String programId = channelJson.optString("pid");
        String userId = channelJson.optString("uid");
        String coverUrl = channelJson.optString("cover");
        String userName = channelJson.optString("uname");
        String subject = channelJson.optString("subject");
        String timeText = channelJson.optString("time_str");
        long startTime = channelJson.optLong("stime");
        long endTime = channelJson.optLong("etime");
        int followed = channelJson.optInt("follow");

        result.programId = programId;
        result.userId = userId;
        result.userName = userName;
        result.coverUrl = coverUrl;
        result.subject = subject;
        result.timeText = timeText;
        result.startTime = startTime;
        result.endTime = endTime;
        result.followed = followed;
        return result;
    }
}
