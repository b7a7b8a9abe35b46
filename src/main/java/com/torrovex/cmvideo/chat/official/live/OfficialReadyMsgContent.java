/*
 * Parses a "calvatra:readyofficial" chat message into seconds left plus a programme id and name.
 * OfficialChannelPresenter uses these for ready notices and to schedule the programme or next
 * video.
 */
package com.torrovex.cmvideo.chat.official.live;

import com.calvatra.immsgmodel.CMBaseMsgContent;
import com.calvatra.immsgmodel.CMMessageTag;

import org.json.JSONObject;

/**
 * Message tagged "calvatra:readyofficial"; left_time is seconds until the programme starts.
 */
@CMMessageTag(value = "calvatra:readyofficial")
public class OfficialReadyMsgContent extends CMBaseMsgContent {

    private int leftTime;

    private String programme_id;
    private String programme_name;

    public OfficialReadyMsgContent(String data) {
        parse(data);
    }

    public void parse(String data) {
        try {
            JSONObject jsonObj = new JSONObject(data);
            // Missing left_time gives 0. The presenter then sets readyCountdown to 0 and does not
            // block the next ready message.
            leftTime = jsonObj.optInt("left_time");
            // Missing keys give empty strings. The presenter converts the id to an int with
            // UIUtil.Digital.parseInt.
            programme_id = jsonObj.optString("programme_id");
            programme_name = jsonObj.optString("programme_name");

        } catch (Exception e) {
        }
    }

    public int getLeftTime() {
        return leftTime;
    }

    public void setLeftTime(int leftTime) {
        this.leftTime = leftTime;
    }

    public String getProgramme_id() {
        return programme_id;
    }

    public void setProgramme_id(String programme_id) {
        this.programme_id = programme_id;
    }

    public String getProgramme_name() {
        return programme_name;
    }

    public void setProgramme_name(String programme_name) {
        this.programme_name = programme_name;
    }
}
