/*
 * Wraps a GroupLiveApplyOrCancelData as an IM message payload and delegates all serialisation to
 * it. encode writes the data's toJson output as UTF-8, and the byte-array constructor rebuilds it
 * through fromJson. writeToParcel and the Parcel constructor likewise hand the Parcel straight to
 * the data object, so those two must stay symmetric. Send and show probabilities are fixed at 1.0.
 */
package com.torrovex.cmvideo.chat.vcall.sevencontrol.msg;

import android.os.Parcel;
import android.os.Parcelable;

import com.torrovex.cmvideo.chat.grouplive.message.GroupLiveApplyOrCancelData;
import com.calvatra.immsgmodel.BaseContent;

import io.rong.imlib.MessageTag;

import java.io.UnsupportedEncodingException;

@MessageTag(value = "app:vcallapplyorcancelcontent", flag = 3)
public class SevenLiveApplyCancelMsgContent extends BaseContent {

    private GroupLiveApplyOrCancelData groupLiveApplyOrCancelData;

    /**
     * Leaves the data null. setGroupLiveApplyOrCancelData must be called before encode or
     * writeToParcel, because both dereference it.
     */
    public SevenLiveApplyCancelMsgContent() {
    }

    public GroupLiveApplyOrCancelData getGroupLiveApplyOrCancelData() {
        return groupLiveApplyOrCancelData;
    }

    public void setGroupLiveApplyOrCancelData(GroupLiveApplyOrCancelData groupLiveApplyOrCancelData) {
        this.groupLiveApplyOrCancelData = groupLiveApplyOrCancelData;
    }

    @Override
    public double probabilityOfSend(int connectStatus) {
        return 1.0;
    }

    @Override
    public double probabilityOfShow(int showActivity) {
        return 1.0;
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

    /**
     * Decodes the bytes as UTF-8, the same charset encode writes, then lets fromJson build the
     * data object.
     */
    public SevenLiveApplyCancelMsgContent(byte[] data) {
        String jsonStr = null;

        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        groupLiveApplyOrCancelData = GroupLiveApplyOrCancelData.fromJson(jsonStr);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes no fields of its own, so the Parcel holds exactly what GroupLiveApplyOrCancelData
     * writes and what its Parcel constructor reads.
     */
    @Override public void writeToParcel(Parcel dest, int flags) {
        groupLiveApplyOrCancelData.writeToParcel(dest , flags);
    }

    public SevenLiveApplyCancelMsgContent(Parcel in) {
        groupLiveApplyOrCancelData = new GroupLiveApplyOrCancelData(in);
    }

    /**
     * Recreates instances from a Parcel through the Parcel constructor.
     */
    public static final Parcelable.Creator<SevenLiveApplyCancelMsgContent> CREATOR = new Parcelable.Creator() {

        @Override public SevenLiveApplyCancelMsgContent createFromParcel(Parcel source) {
            return new SevenLiveApplyCancelMsgContent(source);
        }

        @Override public SevenLiveApplyCancelMsgContent[] newArray(int size) {
            return new SevenLiveApplyCancelMsgContent[size];
        }
    };
}
