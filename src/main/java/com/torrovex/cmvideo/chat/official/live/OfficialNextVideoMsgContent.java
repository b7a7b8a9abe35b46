/*
 * Parses a "calvatra:leaveofficial" chat message into the seconds left and the next broadcast's
 * video id and cover. OfficialChannelPresenter uses these to run countdowns and schedule the next
 * video.
 */
package com.torrovex.cmvideo.chat.official.live;

import com.calvatra.immsgmodel.CMBaseMsgContent;
import com.calvatra.immsgmodel.CMMessageTag;

import org.json.JSONObject;

/**
 * Message tagged "calvatra:leaveofficial" announcing the next broadcast and seconds left.
 */
@CMMessageTag(value = "calvatra:leaveofficial")
public class OfficialNextVideoMsgContent extends CMBaseMsgContent {

    private long leftTime;
    private String vid;
    private String cover;

    public OfficialNextVideoMsgContent(String data) {
        parse(data);
    }

    public void parse(String data) {
        try {
            JSONObject jsonObj = new JSONObject(data);
            // Missing left_time gives 0, which schedules the next video with no delay.
            leftTime = jsonObj.optLong("left_time");

            // If next_broadcast is absent, vid and cover stay null. Inside it, the live_id key
            // supplies vid.
            JSONObject broadcastObj = jsonObj.optJSONObject("next_broadcast");
            if (broadcastObj != null) {
                vid = broadcastObj.optString("live_id");
                cover = broadcastObj.optString("cover");
            }


        } catch (Exception e) {
        }
    }

    public long getLeftTime() {
        return leftTime;
    }

    public void setLeftTime(long leftTime) {
        this.leftTime = leftTime;
    }

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }
}
