package com.torrovex.cmvideo.chat.msgcontent;

import android.annotation.SuppressLint;

import com.calvatra.immsgmodel.CMBaseMsgContent;

/**
 * A local-only chat line that points the anchor at PK; it has no CREATOR.
 */
@SuppressLint("ParcelCreator")
public class GuidePKMsgContent extends CMBaseMsgContent {
    private String text;

    public GuidePKMsgContent(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
