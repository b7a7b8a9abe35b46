/*
 * Parses a JSON message carrying a vid and a uid. The constructor hands the raw string to the base
 * class first and then extracts the two fields.
 */
package com.torrovex.cmvideo.chat.vcall.sevencontrol.msg;

import android.annotation.SuppressLint;

import com.calvatra.immsgmodel.CMBaseMsgContent;
import com.calvatra.immsgmodel.CMMessageTag;

import org.json.JSONObject;

@SuppressLint("ParcelCreator")
@CMMessageTag(value = "calvatra:passmutecontent")
public class PassMuteContentMessage extends CMBaseMsgContent {

    private String vid;
    private String uid;

    public PassMuteContentMessage(String content) {
        super(content);
        parse(content);
    }

    /**
     * Parse errors are swallowed: unparsable text leaves both fields null, and a missing key
     * yields an empty string.
     */
    public void parse(String content) {
        try {
            JSONObject jsonObject = new JSONObject(content);
            vid = jsonObject.optString("vid");
            uid = jsonObject.optString("uid");
        } catch (Exception e) {

        }
    }

    public String getVid() {
        return vid;
    }

    public String getUid() {
        return uid;
    }
}
