/*
 * Wraps a single BulletinInfo as message content registered as counted and persisted under
 * app:bulletinmsgcontent. JSON encoding and parceling are both delegated to BulletinInfo, through
 * fromJson and toJson and through its Parcel constructor and writeToParcel. Send and show
 * probabilities are always 1.
 */
package com.torrovex.cmvideo.chat.msgcontent;

import android.os.Parcelable.Creator;

import android.os.Parcel;

import com.torrovex.cmvideo.chat.bulletin.BulletinInfo;
import com.calvatra.immsgmodel.BaseContent;

import io.rong.imlib.MessageTag;

import java.io.UnsupportedEncodingException;

/**
 * Desc:直播公告消息扩展
 */
@MessageTag(value = "app:bulletinmsgcontent", flag = (MessageTag.ISCOUNTED | MessageTag.ISPERSISTED))
public class BulletinMsgContent extends BaseContent {

    private BulletinInfo bulletinInfo;

    public void setBulletinInfo(BulletinInfo bulletinInfo) {
        this.bulletinInfo = bulletinInfo;
    }

    public BulletinInfo getBulletinInfo() {
        return bulletinInfo;
    }

    /**
     * Leaves bulletinInfo null, so setBulletinInfo must be called before encode or writeToParcel,
     * which both dereference it.
     */
    public BulletinMsgContent() {

    }

    /**
     * Expects non-null bytes; the decoded UTF-8 text goes to BulletinInfo.fromJson as is.
     */
    public BulletinMsgContent(byte[] bytes) {
        String str = null;
        try {
            str = new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        bulletinInfo = BulletinInfo.fromJson(str);
    }

    @Override
    public double probabilityOfSend(int mode) {
        return 1;
    }

    @Override
    public double probabilityOfShow(int mode) {
        return 1;
    }

    @Override
    public byte[] encode() {
        try {
            return bulletinInfo.toJson().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Only the BulletinInfo is written, with no common data from the base class, so the Parcel
     * constructor reads back just that object.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        bulletinInfo.writeToParcel(dest, flags);
    }

    public static final Creator<BulletinMsgContent> CREATOR = new Creator<BulletinMsgContent>() {
        @Override
        public BulletinMsgContent createFromParcel(Parcel source) {
            return new BulletinMsgContent(source);
        }

        @Override
        public BulletinMsgContent[] newArray(int size) {
            return new BulletinMsgContent[size];
        }
    };

    public BulletinMsgContent(Parcel in) {
        bulletinInfo = new BulletinInfo(in);
    }
}
