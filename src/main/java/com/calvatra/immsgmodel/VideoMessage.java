/*
 * Holds a wrapped MessageContent in memory only. encode returns a single zero byte, writeToParcel
 * writes nothing and the Parcel constructor reads nothing, so after encoding or parcelling msg
 * comes back null.
 */
package com.calvatra.immsgmodel;

import android.os.Parcel;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

@MessageTag(value = "app:videomessage", flag = 3)
public class VideoMessage extends MessageContent {
    private MessageContent msg;


    public MessageContent getMsg() {
        return msg;
    }

    public void setMsg(MessageContent msg) {
        this.msg = msg;
    }


    @Override
    public byte[] encode() {
        byte[] bytes=new byte[1];
        return bytes;
    }


    public static final Creator<VideoMessage> CREATOR = new Creator() {
        public VideoMessage createFromParcel(Parcel source) {
            return new VideoMessage(source);
        }

        public VideoMessage[] newArray(int size) {
            return new VideoMessage[size];
        }
    };

    public VideoMessage(Parcel in) {

    }

    public VideoMessage() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
}
