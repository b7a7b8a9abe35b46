/*
 * Parses a JSON position-control message into vid, jointype, close and index. Any parse error is
 * swallowed: unparsable text leaves the Java defaults, and a missing key gives an empty string or
 * 0.
 */
package com.torrovex.cmvideo.chat.vcall.sevencontrol.msg;

import android.annotation.SuppressLint;

import com.calvatra.immsgmodel.CMBaseMsgContent;
import com.calvatra.immsgmodel.CMMessageTag;

import org.json.JSONObject;

@SuppressLint("ParcelCreator")
@CMMessageTag(value = "calvatra:grouplivecontrolposition")
public class NineVcallControlPositionMsgContent extends CMBaseMsgContent {
    private String vid;
    private int jointype;
    private int close;
    private int index;

    public NineVcallControlPositionMsgContent(String content) {
        parse(content);
    }

    public void parse(String content) {
        try {
            JSONObject jsonObject = new JSONObject(content);
            vid = jsonObject.optString("vid");
            jointype = jsonObject.optInt("jointype");
            close = jsonObject.optInt("close");
            index = jsonObject.optInt("index");

        } catch (Exception e) {

        }
    }

    public String getVid() {
        return vid;
    }

    public int getJointype() {
        return jointype;
    }

    /**
     * Only a value of exactly 1 counts as closed; 0, 2 or a missing key all give false.
     */
    public boolean getClose() {
        return close == 1;
    }

    public int getIndex() {
        return index;
    }
}
