/*
 * Carries a shared-video chat message: the sharer's avatar, nickname, id and a gold value, plus
 * common data handled by BaseContent. Encode and the byte[] constructor convert the content to and
 * from a UTF-8 JSON object. writeToParcel and the Parcel constructor, reached through CREATOR,
 * copy it across a Parcel, and each side's read order must match its write order. The guide-button
 * flag is set and read only in memory and goes into neither form. probabilityOfSend scales with
 * the online count, while probabilityOfShow is always 1.
 */
package com.torrovex.cmvideo.chat.msgcontent;

import android.os.Parcel;
import android.os.Parcelable;

import com.calvatra.immsgmodel.BaseContent;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(value = "app:sharevideomsgcontent2", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class ShareVideoMsgContent extends BaseContent {
    private String sLogo;//分享者头像地址
    private String sMyName;//分享者昵称
    private String sUid;//分享者id

    public String getGold() {
        return sGold;
    }

    public void setGold(String sGold) {
        this.sGold = sGold;
    }

    private String sGold;

    /**
     * Defaults to false and is written by neither encode nor writeToParcel, so a decoded or
     * unparcelled copy always starts false.
     */
    private boolean sIsGuideButton =false;

    public String getLogo() {
        return sLogo;
    }

    public void setLogo(String sLogo) {
        this.sLogo = sLogo;
    }

    public void setMyName(String sMyName) {
        this.sMyName = sMyName;
    }

    public String getMyName() {
        return sMyName;
    }

    public String getUid() {
        return sUid;
    }

    public void setUid(String sUid) {
        this.sUid = sUid;
    }

    /**
     * The guide-button flag keeps its false default here.
     */
    public ShareVideoMsgContent(String pLogo, String pMyName, String pUid, String gold) {
        setLogo(pLogo);
        setMyName(pMyName);
        setUid(pUid);
        setGold(gold);
    }


    /**
     * Reads the four strings in the same order writeToParcel writes them, then the common data
     * last; reordering either side would shift every later value into the wrong field.
     */
    public ShareVideoMsgContent(Parcel src) {
        setLogo(ParcelUtils.readFromParcel(src));
        setMyName(ParcelUtils.readFromParcel(src));
        setUid(ParcelUtils.readFromParcel(src));
        setGold(ParcelUtils.readFromParcel(src));
        readCommonDataFromParcel(src);
    }

    /**
     * Every field is read with optString, so a payload missing a key leaves only that field null
     * and still reads the later fields and the common data.
     */
    public ShareVideoMsgContent(byte[] data) {
        String jsonStr = null;

        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        try {
            // Keys match the ones encode writes (logo, name, uid, gold), so a round trip restores
            // the same four strings.
            JSONObject obj = new JSONObject(jsonStr);
            setLogo(obj.optString("logo", null));
            setMyName(obj.optString("name", null));
            setUid(obj.optString("uid", null));
            setGold(obj.optString("gold", null));
            readCommonDataFromJson(obj);
        } catch (JSONException e) {
            e.getMessage();
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, sLogo);
        ParcelUtils.writeToParcel(dest, sMyName);
        ParcelUtils.writeToParcel(dest, sUid);
        ParcelUtils.writeToParcel(dest, sGold);
        // Common data goes after the four strings, which is where the Parcel constructor expects
        // it.
        writeCommonDataToParcel(dest);
    }


    public static final Parcelable.Creator<ShareVideoMsgContent> CREATOR = new Parcelable.Creator() {

        public ShareVideoMsgContent createFromParcel(Parcel source) {
            return new ShareVideoMsgContent(source);
        }

        public ShareVideoMsgContent[] newArray(int size) {
            return new ShareVideoMsgContent[size];
        }
    };

    /**
     * A null field is dropped by JSONObject.put, so the decoding side then reads that key as null.
     */
    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();

        try {

            jsonObj.put("logo", sLogo);
            jsonObj.put("name", sMyName);
            jsonObj.put("uid", sUid);
            jsonObj.put("gold", sGold);
            writeCommonDataToJson(jsonObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String jsonStr = jsonObj.toString();

        try {

            return jsonStr.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {

            e.getMessage();
        }

        return null;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    public boolean getIsGuideButton() {
        return this.sIsGuideButton;
    }

    public void setIsGuideButton(boolean pIsGuideButton) {
        this.sIsGuideButton = pIsGuideButton;
    }

    @Override
    public double probabilityOfSend(int onlineCount) {
        // Grows with the audience. For example, 2000 online gives 2000 × 0.0001 / 4 = 0.05 and
        // 9999 gives about 0.25, but from 10000 the divisor drops to 1, so 10000 gives 1.0 and
        // 20000 gives 2.0. A count of zero or below returns 1.0.
        if (onlineCount > 0) {
            return 1.0 * onlineCount * 0.0001 / (onlineCount < 10000 ? 4 : 1);
        }
        return 1.0;
    }

    @Override
    public double probabilityOfShow(int onlineCount) {
        return 1.0;
    }
}
