/*
 * Wraps a GroupLiveApplyOrCancelData object as a tagged chat message and hands all serialization
 * to it. The messaging library's bytes are its JSON text, and Android parcels use its own parcel
 * writer and parcel constructor. No inherited common data is written or read here, so the wire
 * format of this payload is whatever the data class produces.
 */
package com.torrovex.cmvideo.chat.msgcontent;

import android.os.Parcel;
import android.os.Parcelable;

import com.torrovex.cmvideo.chat.grouplive.message.GroupLiveApplyOrCancelData;
import com.calvatra.immsgmodel.BaseContent;

import io.rong.imlib.MessageTag;

import java.io.UnsupportedEncodingException;

@MessageTag(value = "app:groupliveapplyorcancel", flag = 3)
public class GroupLiveApplyCancelMsgContent extends BaseContent {

    private GroupLiveApplyOrCancelData groupLiveApplyOrCancelData;

    /**
     * Leaves the data null. Set it through the setter before calling encode or writeToParcel,
     * because both dereference it.
     */
    public GroupLiveApplyCancelMsgContent() {
    }

    public GroupLiveApplyOrCancelData getGroupLiveApplyOrCancelData() {
        return groupLiveApplyOrCancelData;
    }

    public void setGroupLiveApplyOrCancelData(GroupLiveApplyOrCancelData groupLiveApplyOrCancelData) {
        this.groupLiveApplyOrCancelData = groupLiveApplyOrCancelData;
    }

    public GroupLiveApplyCancelMsgContent(byte[] msg) {
        String jsonStr = null;
        try {
            jsonStr = new String(msg, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Parsing is handed entirely to fromJson. No JSONException is caught in this class.
        groupLiveApplyOrCancelData = GroupLiveApplyOrCancelData.fromJson(jsonStr);
    }

    @Override
    public byte[] encode() {
        try {
            return groupLiveApplyOrCancelData.toJson().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The flags argument is passed through unchanged. The parcel constructor rebuilds the data
        // object straight from the same parcel, so both sides follow the data class's own layout.
        groupLiveApplyOrCancelData.writeToParcel(parcel, i);
    }

    public GroupLiveApplyCancelMsgContent(Parcel sParcel) {
        groupLiveApplyOrCancelData = new GroupLiveApplyOrCancelData(sParcel);
    }

    public static final Parcelable.Creator<GroupLiveApplyCancelMsgContent> CREATOR = new Parcelable.Creator<GroupLiveApplyCancelMsgContent>() {
        public GroupLiveApplyCancelMsgContent createFromParcel(Parcel source) {
            return new GroupLiveApplyCancelMsgContent(source);
        }

        public GroupLiveApplyCancelMsgContent[] newArray(int size) {
            return new GroupLiveApplyCancelMsgContent[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public double probabilityOfSend(int msgFlag) {
        return 1;
    }

    @Override
    public double probabilityOfShow(int msgFlag) {
        return 1;
    }
}
