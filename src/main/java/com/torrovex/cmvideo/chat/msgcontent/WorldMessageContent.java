/*
 * Models a chat-room message that carries an anchor, a sender, a video id and a text body, tagged
 * "calvatra:worldmsg". The String constructor fills the fields through parse. Outgoing messages
 * are filled through the setters and then send, which serialises the same six fields to JSON and
 * passes the text to the inherited sendMsgToChatRoom.
 */
package com.torrovex.cmvideo.chat.msgcontent;

import android.annotation.SuppressLint;

import com.calvatra.immsgmodel.CMBaseMsgContent;
import com.calvatra.immsgmodel.CMMessageTag;

import org.json.JSONObject;

/**
 * Chat message tagged "calvatra:worldmsg"; its JSON keys match those written by send, so a sent
 * payload parses back into the same fields.
 */
@CMMessageTag(value = "calvatra:worldmsg")
@SuppressLint("ParcelCreator")
public class WorldMessageContent extends CMBaseMsgContent {

    /**
     * All six fields stay null when a message is built from text that is not valid JSON, because
     * the JSONObject constructor throws before any field is assigned.
     */
    private String anchorId;
    private String anchorName;
    private String senderId;
    private String senderName;
    private String videoId;
    private String mContent;

    public WorldMessageContent(String data) {
        parse(data);
    }

    /**
     * optString gives an empty string for a missing key, so a parsed field is never null once the
     * JSON itself is valid.
     */
    public void      parse(String data) {
        try {
            JSONObject jsonObj = new JSONObject(data);
            anchorId = jsonObj.optString("anchorId");
            anchorName = jsonObj.optString("anchorName");
            senderId = jsonObj.optString("senderId");
            senderName = jsonObj.optString("senderName");
            videoId = jsonObj.optString("videoId");
            mContent = jsonObj.optString("content");

        } catch (Exception e) {
        }
    }

    /**
     * org.json's put with a null value removes the key instead of writing it. A field that was
     * never set is therefore left out of the payload and reads back as "" on the receiving side.
     * For example, a null senderName arrives as "". Any exception during building or sending is
     * swallowed, so the call gives no sign of failure.
     */
    public void send() {
        try {
            JSONObject payload = new JSONObject();
            payload.put("anchorId", anchorId);
            payload.put("anchorName", anchorName);
            payload.put("senderId", senderId);
            payload.put("senderName", senderName);
            payload.put("videoId", videoId);
            // The JSON key is "content" while the field is mContent, matching what parse reads.
            payload.put("content", mContent);
            sendMsgToChatRoom(payload.toString());
        } catch (Exception e) {
        }
    }

    public String getAnchorId() {
        return anchorId;
    }

    public void setAnchorId(String anchorId) {
        this.anchorId = anchorId;
    }

    public String getAnchorName() {
        return anchorName;
    }

    public void setAnchorName(String anchorName) {
        this.anchorName = anchorName;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        this.mContent = content;
    }
}
