/*
 * Carries a battery-level string as a chat-room message: one constructor reads it from incoming
 * JSON, the other builds the JSON and sends it out at once.
 */
package com.torrovex.cmvideo.chat.vcall;

import android.annotation.SuppressLint;

import com.calvatra.immsgmodel.CMBaseMsgContent;
import com.calvatra.immsgmodel.CMMessageTag;

import org.json.JSONObject;

/**
 * 获取电量解析数据
 */
@SuppressLint("ParcelCreator")
@CMMessageTag("calvatra:powerinfoMessage")
public class PowerInfoMessage extends CMBaseMsgContent {

    private String powerInfo; //电量

    public PowerInfoMessage(String content) {
        parse(content);
    }
    /**
     * Sends during construction and leaves powerInfo unset, so getPowerInfo returns null on this
     * object.
     */
    public PowerInfoMessage(String info, boolean isMaster) {
        setPriority(PRIORITY_HIGH);
        mIsMaster = isMaster;
        testSend(info);
    }

    /**
     * On malformed JSON the exception is swallowed and powerInfo keeps its old value; a missing
     * key gives an empty string.
     */
    public void parse(String content) {
        try {
            JSONObject json = new JSONObject(content);
            powerInfo = json.optString("powerinfo");
        } catch (Exception e) {
        }
    }

    public String getPowerInfo() {
        return powerInfo;
    }

    public void setPowerInfo(String powerInfo) {
        this.powerInfo = powerInfo;
    }

    public void testSend(String info){
        try {
            JSONObject json = new JSONObject();
            json.put("powerinfo",info);
            sendMsgToChatRoom(json.toString());
        } catch (Exception e) {
        }
    }
}
