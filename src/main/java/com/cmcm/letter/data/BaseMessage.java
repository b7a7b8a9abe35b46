/*
 * Holds one stored chat or notification message and lets it travel through a Parcel. The Parcel
 * constructor reads fields in exactly the order writeToParcel writes them, with friendId first and
 * groupId last. Adding or moving a field needs the same change in both places, or every later
 * field is read into the wrong slot. String fields start as empty strings, but a parcel read can
 * set them to null when null was written.
 */
package com.cmcm.letter.data;

import android.os.Parcel;
import android.os.Parcelable;

public class BaseMessage implements Parcelable {
    public static final String TAG = "BaseMessage";
    public String groupId = "";
    public String friendId = "";
    public String msgText = "";//字符消息
    public String extra = "";
    public int sendOrReceive;/*发送、接收*/
    public int type;/*消息类型*/
    public int msgStatus;/* 消息状态*/
    public long msgLocalTime;/* 消息本地时间*/
    public long msgOnlineTime;/* 消息服务器用户之间交流的消息时间*/
    public int sendStatus;/* 消息发送失败与成功*/
    public int needDisplayTime;/* 是否要显示消息插入时间*/
    public int version;/*消息命令版本号*/
    public int miniVersion;
    public String extra1 = "";
    public String reserved = "";

    /**
     * newArray returns a real BaseMessage array, so the framework can build typed arrays from this
     * raw Creator.
     */
    public static final Parcelable.Creator<BaseMessage> CREATOR = new Parcelable.Creator() {
        public final Object[] newArray(int size) {
            return new BaseMessage[size];
        }

        public final Object createFromParcel(Parcel in) {
            return new BaseMessage(in);
        }
    };

    public BaseMessage() {
    }

    /**
     * groupId is declared first but read last here, matching its last position in writeToParcel.
     */
    protected BaseMessage(Parcel in) {
        this.friendId = in.readString();
        this.msgText = in.readString();
        this.extra = in.readString();
        this.sendOrReceive = in.readInt();
        this.type = in.readInt();
        this.msgStatus = in.readInt();
        this.msgLocalTime = in.readLong();
        this.msgOnlineTime = in.readLong();
        this.sendStatus = in.readInt();
        this.needDisplayTime = in.readInt();
        this.version = in.readInt();
        this.miniVersion = in.readInt();
        this.extra1 = in.readString();
        this.reserved = in.readString();
        this.groupId = in.readString();
    }


    /**
     * No file descriptors are written, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.friendId);
        dest.writeString(this.msgText);
        dest.writeString(this.extra);
        dest.writeInt(this.sendOrReceive);
        dest.writeInt(this.type);
        dest.writeInt(this.msgStatus);
        dest.writeLong(this.msgLocalTime);
        dest.writeLong(this.msgOnlineTime);
        dest.writeInt(this.sendStatus);
        dest.writeInt(this.needDisplayTime);
        dest.writeInt(this.version);
        dest.writeInt(this.miniVersion);
        dest.writeString(this.extra1);
        dest.writeString(this.reserved);
        dest.writeString(this.groupId);
    }

    /**
     * Prints every field, including msgText and extra, in declaration order.
     */
    @Override
    public String toString() {
        return "BaseMessage{" +
                "groupId='" + groupId + '\'' +
                ", friendId='" + friendId + '\'' +
                ", msgText='" + msgText + '\'' +
                ", extra='" + extra + '\'' +
                ", sendOrReceive=" + sendOrReceive +
                ", type=" + type +
                ", msgStatus=" + msgStatus +
                ", msgLocalTime=" + msgLocalTime +
                ", msgOnlineTime=" + msgOnlineTime +
                ", sendStatus=" + sendStatus +
                ", needDisplayTime=" + needDisplayTime +
                ", version=" + version +
                ", miniVersion=" + miniVersion +
                ", extra1='" + extra1 + '\'' +
                ", reserved='" + reserved + '\'' +
                '}';
    }
}
