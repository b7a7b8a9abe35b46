/*
 * Wraps an AnchorLevelUpData as a chat message payload and lets that object do all the work. JSON
 * encode and decode go through its toJson and fromJson, and the Parcel path goes through its
 * writeToParcel and Parcel constructor. No BaseContent common data is written or read on either
 * path, so the two sides stay symmetric. Show and send probability are 1 for every level.
 */
package com.torrovex.cmvideo.chat.msgcontent;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.Parcelable.Creator;

import com.cmcm.user.anchor.level.AnchorLevelUpData;
import com.calvatra.immsgmodel.BaseContent;

import io.rong.imlib.MessageTag;

import java.io.UnsupportedEncodingException;

/**
 * 主播等级升级消息
 */
@MessageTag(value = "app:anchorlevelupcontent", flag = 3)
public class AnchorLevelUpMsgContent extends BaseContent {

    private AnchorLevelUpData anchorLevelUpData;

    /**
     * An instance built here has no data until setAnchorLevelUpData is called, and encode and
     * writeToParcel both dereference it.
     */
    public AnchorLevelUpMsgContent() {}

    public AnchorLevelUpData getAnchorLevelUpData() {
        return anchorLevelUpData;
    }

    public void setAnchorLevelUpData(AnchorLevelUpData anchorLevelUpData) {
        this.anchorLevelUpData = anchorLevelUpData;
    }

    public static final Creator<AnchorLevelUpMsgContent> CREATOR = new Creator<AnchorLevelUpMsgContent>() {

        @Override
        public AnchorLevelUpMsgContent createFromParcel(Parcel parcel) {
            return new AnchorLevelUpMsgContent(parcel);
        }

        @Override
        public AnchorLevelUpMsgContent[] newArray(int i) {
            return new AnchorLevelUpMsgContent[i];
        }
    };

    public AnchorLevelUpMsgContent(byte[] data) {

        super();

        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Whatever fromJson returns for the decoded string is stored as is, with no further check
        // here.
        anchorLevelUpData = AnchorLevelUpData.fromJson(jsonStr);
    }

    @Override
    public byte[] encode() {
        try {
            return anchorLevelUpData.toJson().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Only the wrapped object's fields go into the Parcel, which is exactly what the Parcel
        // constructor reads back.
        anchorLevelUpData.writeToParcel(parcel, i);
    }

    public AnchorLevelUpMsgContent(Parcel parcel) {
        super();
        anchorLevelUpData = new AnchorLevelUpData(parcel);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public double probabilityOfShow(int i) {
        return 1;
    }

    @Override
    public double probabilityOfSend(int i) {
        return 1;
    }
}
