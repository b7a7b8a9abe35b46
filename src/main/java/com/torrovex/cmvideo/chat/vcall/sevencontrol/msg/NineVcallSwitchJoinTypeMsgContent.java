/*
 * Reads vid and jointype from the JSON text the constructor receives. The parse runs once, at
 * construction, and the values are read back through the getters.
 */
package com.torrovex.cmvideo.chat.vcall.sevencontrol.msg;

import android.annotation.SuppressLint;

import com.calvatra.immsgmodel.CMBaseMsgContent;
import com.calvatra.immsgmodel.CMMessageTag;

import org.json.JSONObject;

/**
 *
 * 群直播切换模式
 */
@SuppressLint("ParcelCreator")
@CMMessageTag(value = "calvatra:groupliveswitchjointype")
public class NineVcallSwitchJoinTypeMsgContent extends CMBaseMsgContent {
    private String vid;
    private int jointype;

    public NineVcallSwitchJoinTypeMsgContent(String content) {
        parse(content);
    }

    /**
     * Any exception is caught, so invalid JSON leaves vid null and jointype 0. A valid object that
     * lacks a key gives an empty string or 0.
     */
    public void parse(String content) {
        try {
            JSONObject jsonObject = new JSONObject(content);
            vid = jsonObject.optString("vid");
            jointype = jsonObject.optInt("jointype");
        } catch (Exception e) {

        }
    }

    public String getVid() {
        return vid;
    }

    public int getJointype() {
        return jointype;
    }
}
