package com.torrovex.cmvideo.chat.msgcontent.layermsgcontent;

import com.calvatra.immsgmodel.CMBaseMsgContent;
import com.calvatra.immsgmodel.CMMessageTag;

import org.json.JSONObject;

/**
 * A system message to pop up in a live room: for the anchor (type 1), the viewers (2), everyone (3)
 * or one user (4, named by uid).
 */
@CMMessageTag(value = "calvatra:popsystemmsg")
public class PopSystemMsgContent extends CMBaseMsgContent {

    private String vid;
    private int type;
    private String msg;
    private String uid;

    public PopSystemMsgContent(String content) {
        parse(content);
    }

    public void parse(String content) {
        try {
            JSONObject json = new JSONObject(content);
            vid = json.optString("vid");
            type = json.optInt("type");
            msg = json.optString("msg");
            uid = json.optString("uid");
        } catch (Exception e) {
        }
    }

    public String getVid() {
        return vid;
    }

    public int getType() {
        return type;
    }

    public String getMsg() {
        return msg;
    }

    public String getUid() {
        return uid;
    }
}
