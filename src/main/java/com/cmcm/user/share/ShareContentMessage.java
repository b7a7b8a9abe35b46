/*
 * Chat-room message content carrying a share event as a type code plus text, encoded as JSON under
 * share_type and share_content. One constructor decodes received text through parse. The other
 * fills the fields for sending, and send serializes them to the chat room.
 */
package com.cmcm.user.share;

import android.annotation.SuppressLint;

import com.calvatra.immsgmodel.CMBaseMsgContent;
import com.calvatra.immsgmodel.CMMessageTag;

import org.json.JSONObject;

@CMMessageTag("calvatra:sharemsgcontent")
@SuppressLint("ParcelCreator")
public class ShareContentMessage extends CMBaseMsgContent {

    public int msgType;
    public String msgContent;

    public ShareContentMessage(String content) {
        parse(content);
    }

    public ShareContentMessage(int type, String content, boolean rightFlag) {
        this.setPriority(PRIORITY_NORMAL);
        msgType = type;
        msgContent = content;
        mIsMaster = rightFlag;
    }

    public void parse(String jsonStr) {
        try {
            // Missing keys give 0 and an empty string. Text that is not JSON is ignored and leaves
            // the fields at their defaults.
            JSONObject obj = new JSONObject(jsonStr);
            msgType = obj.optInt("share_type");
            msgContent = obj.optString("share_content");
        } catch (Exception e) {
            // do nothing
        }
    }

    public void send() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("share_type", msgType);
            obj.put("share_content", msgContent);
            // Failures while building or sending are swallowed, so the caller gets no sign that
            // nothing was sent.
            sendMsgToChatRoom(obj.toString());
        } catch (Exception e) {
            // do nothing
        }
    }
}
