/*
 * Holds one text string given at construction and returns it unchanged from getContent, with no
 * parsing or serialization.
 */
package com.torrovex.cmvideo.chat.msgcontent;

import android.annotation.SuppressLint;

import com.calvatra.immsgmodel.CMBaseMsgContent;

@SuppressLint("ParcelCreator")
public class NewUserJoinMsgContent extends CMBaseMsgContent
{
    private String text;

    public NewUserJoinMsgContent(String text)
    {
        this.text = text;
    }

    public String getContent()
    {
        return text;
    }
}
