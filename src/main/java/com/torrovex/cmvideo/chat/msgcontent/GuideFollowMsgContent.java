package com.torrovex.cmvideo.chat.msgcontent;

import android.annotation.SuppressLint;

import com.calvatra.immsgmodel.CMBaseMsgContent;

/**
 * A local-only chat line that asks the viewer to follow the anchor; it has no CREATOR. It remembers
 * whether the follow button was used.
 */
@SuppressLint("ParcelCreator")
public class GuideFollowMsgContent extends CMBaseMsgContent {
    private String uid;
    private String name;
    private String face;
    private String text;
    private boolean followed;

    public GuideFollowMsgContent(String uid, String name, String face, String text) {
        this.uid = uid;
        this.name = name;
        this.face = face;
        this.text = text;
    }

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public String getText() {
        return text;
    }

    public boolean isFollowed() {
        return followed;
    }

    public void setFollowed() {
        this.followed = true;
    }
}
