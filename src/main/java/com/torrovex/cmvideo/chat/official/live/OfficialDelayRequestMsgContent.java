/*
 * Parses a "calvatra:officialdelayrequest" chat message into a single delay_length value.
 * OfficialChannelPresenter reads it to show the host the delay in whole minutes.
 */
package com.torrovex.cmvideo.chat.official.live;

import com.calvatra.immsgmodel.CMBaseMsgContent;
import com.calvatra.immsgmodel.CMMessageTag;

import org.json.JSONObject;

/**
 * Message tagged "calvatra:officialdelayrequest"; delay_length is in seconds and is shown to the
 * host in whole minutes.
 */
@CMMessageTag(value = "calvatra:officialdelayrequest")
public class OfficialDelayRequestMsgContent extends CMBaseMsgContent {

    private int delay_length;

    public OfficialDelayRequestMsgContent(String data) {
        parse(data);
    }

    public void parse(String data) {
        try {
            JSONObject jsonObj = new JSONObject(data);
            // A missing or unparsable delay_length gives 0, which the host sees as 0 minutes.
            delay_length = jsonObj.optInt("delay_length");

        } catch (Exception e) {
        }
    }

    public int getDelay_length() {
        return delay_length;
    }

    public void setDelay_length(int delay_length) {
        this.delay_length = delay_length;
    }
}
