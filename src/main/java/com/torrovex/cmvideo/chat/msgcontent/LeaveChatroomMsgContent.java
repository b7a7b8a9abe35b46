/*
 * Carries a user's name, logo and uid, moving them through UTF-8 JSON bytes and an Android Parcel
 * with the base class's common data after them on both routes. Unlike the interaction contents,
 * its send probability depends on the user level. Its JSON decoding also requires all three keys
 * to be present.
 */
package com.torrovex.cmvideo.chat.msgcontent;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.Parcelable.Creator;

import com.calvatra.immsgmodel.BaseContent;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 离开聊天室消息
 *
 */
@MessageTag(value = "app:leavechatroommsgcontent", flag = MessageTag.ISCOUNTED|MessageTag.ISPERSISTED)
public class LeaveChatroomMsgContent extends BaseContent implements Parcelable {

    private String sLogo = "";
    private String sMyName = "";
    /**
     * Unlike the two strings above it starts as null, so a message whose JSON decoding stopped
     * early reports a null uid.
     */
    private String sUid;

    public LeaveChatroomMsgContent(String name,String logo,String uid){
        this.sMyName = name;
        this.sLogo = logo;
        this.sUid = uid;
    }

    /**
     * Positive levels give level/10000, further divided by 4 below level 10000: level 5000 gives
     * 0.5/4 = 0.125 and level 20000 gives 2.0. Zero or negative levels give 1.0.
     */
    public double probabilityOfSend(int userLevel) {
        return userLevel>0?(1.0 * userLevel * 0.0001) / ((userLevel < 10000) ? 4 : 1):1.0;
    }

    @Override
    public double probabilityOfShow(int userLevel) {
        return 1.0;
    }

    // 解析消息体
    public LeaveChatroomMsgContent(byte[] data) {
        String jsonStr = null;

        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // getString throws when a key is missing, so logo, name and uid are required in that
        // order. For example, a payload encoded with a null uid lacks that key: the decoded
        // message keeps its logo and name but skips the common data.
        try {
            JSONObject json = new JSONObject(jsonStr);
            setLogo(json.getString("logo"));
            setName(json.getString("name"));
            setUid(json.getString("uid"));
            readCommonDataFromJson(json);
        } catch (JSONException e) {
            e.getMessage();
        }
    }

    // 生成消息体
    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();

        try {
            json.put("logo", sLogo);
            json.put("name", sMyName);
            json.put("uid", sUid);
            writeCommonDataToJson(json);
        } catch (JSONException e) {
            e.getMessage();
        }

        try {
            return json.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static final Creator<LeaveChatroomMsgContent> CREATOR = new Creator<LeaveChatroomMsgContent>() {
        public LeaveChatroomMsgContent createFromParcel(Parcel source) {
            return new LeaveChatroomMsgContent(source);
        }

        public LeaveChatroomMsgContent[] newArray(int size) {
            return new LeaveChatroomMsgContent[size];
        }
    };

    /**
     * Reads logo, name and uid, then the common data, the same order writeToParcel writes them.
     */
    public LeaveChatroomMsgContent(Parcel in) {
        setLogo(ParcelUtils.readFromParcel(in));
        setName(ParcelUtils.readFromParcel(in));
        setUid(ParcelUtils.readFromParcel(in));
        readCommonDataFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, sLogo);
        ParcelUtils.writeToParcel(dest, sMyName);
        ParcelUtils.writeToParcel(dest, sUid);
        writeCommonDataToParcel(dest);
    }

    public String getName() {
        return sMyName;
    }

    public void setName(String s) {
        sMyName = s;
    }

    public String getLogo() {
        return sLogo;
    }

    public void setLogo(String s) {
        sLogo = s;
    }

    public void setUid(String s) {
        sUid = s;
    }

    public String getUid() {
        return sUid;
    }
}
