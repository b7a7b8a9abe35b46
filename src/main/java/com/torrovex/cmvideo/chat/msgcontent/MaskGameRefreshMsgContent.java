/*
 * Carries an anchor refresh message, tagged app:halloween2refreshmsgcontent, with an anchor id,
 * rank, level and total plus a star id, name and logo. encode and the byte[] constructor convert
 * it to and from UTF-8 JSON keyed by field name. writeToParcel and the Parcel constructor copy the
 * fields in one fixed order, with BaseContent's common data last in both forms. A sender builds a
 * full message with the seven-argument constructor. The fields have only getters, so nothing
 * outside the class can change them afterwards.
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

@MessageTag(value = "app:halloween2refreshmsgcontent", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class MaskGameRefreshMsgContent extends BaseContent {

    private String anchorId;// uid
    private int	anchorRank;// 刷新排行榜
    private int anchorLevel;// 刷新等级
    private int anchorTotal;
    private String starId;
    private String starName;// 称号
    private String starLogo;// 称号图标


    public MaskGameRefreshMsgContent() {
    }

    @Override
    public double probabilityOfShow(int i) {
        return 1.0;
    }

    @Override
    public double probabilityOfSend(int i) {
        return 1.0;
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("anchorId", this.anchorId);
            jsonObject.put("anchorRank", this.anchorRank);
            // The JSON keys are written in the order rank, total, level rather than declaration
            // order. This has no effect, because the reader looks each key up by name.
            jsonObject.put("anchorTotal", this.anchorTotal);
            jsonObject.put("anchorLevel", this.anchorLevel);
            jsonObject.put("starId", this.starId);
            jsonObject.put("starName", this.starName);
            jsonObject.put("starLogo", this.starLogo);
            this.writeCommonDataToJson(jsonObject);
        } catch (JSONException e) {
            e.getMessage();
        }

        try {
            return jsonObject.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * If parsing fails, the exception is swallowed, the strings stay null and the ints stay 0. On
     * success, a missing string key reads as an empty string and a missing int key as 0.
     */
    public MaskGameRefreshMsgContent(byte[] data) {
        String jsonStr = null;

        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }

        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            this.anchorId = jsonObj.optString("anchorId");
            this.anchorRank = jsonObj.optInt("anchorRank");
            this.anchorTotal = jsonObj.optInt("anchorTotal");
            this.anchorLevel = jsonObj.optInt("anchorLevel");
            this.starId = jsonObj.optString("starId");
            this.starName = jsonObj.optString("starName");
            this.starLogo = jsonObj.optString("starLogo");
            this.readCommonDataFromJson(jsonObj);
        } catch (JSONException e) {
            e.getMessage();
        }

    }

    /**
     * The Parcel order is anchorRank, anchorTotal, anchorLevel, which is not declaration order. It
     * matches writeToParcel and must keep matching it.
     */
    public MaskGameRefreshMsgContent(Parcel in) {
        this.anchorId = ParcelUtils.readFromParcel(in);
        this.anchorRank = ParcelUtils.readIntFromParcel(in);
        this.anchorTotal = ParcelUtils.readIntFromParcel(in);
        this.anchorLevel = ParcelUtils.readIntFromParcel(in);
        this.starId = ParcelUtils.readFromParcel(in);
        this.starName = ParcelUtils.readFromParcel(in);
        this.starLogo = ParcelUtils.readFromParcel(in);
        this.readCommonDataFromParcel(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, this.anchorId);
        ParcelUtils.writeToParcel(dest, this.anchorRank);
        ParcelUtils.writeToParcel(dest, this.anchorTotal);
        ParcelUtils.writeToParcel(dest, this.anchorLevel);
        ParcelUtils.writeToParcel(dest, this.starId);
        ParcelUtils.writeToParcel(dest, this.starName);
        ParcelUtils.writeToParcel(dest, this.starLogo);
        this.writeCommonDataToParcel(dest);
    }

    /**
     * Fills only the seven own fields. A null string argument is left out of the JSON by encode
     * and comes back as an empty string after decoding.
     */
    public MaskGameRefreshMsgContent(String anchorId, int anchorRank, int anchorTotal, int anchorLevel, String starId, String starName, String starLogo) {
        this.anchorId = anchorId;
        this.anchorRank = anchorRank;
        this.anchorTotal = anchorTotal;
        this.anchorLevel = anchorLevel;
        this.starId = starId;
        this.starName = starName;
        this.starLogo = starLogo;
    }

    public int getAnchorRank() {
        return anchorRank;
    }

    public String getStarId() {
        return starId;
    }

    public String getStarName() {
        return starName;
    }

    public String getStarLogo() {
        return starLogo;
    }

    public int getAnchorTotal() {
        return anchorTotal;
    }

    public String getAnchorId() {
        return anchorId;
    }

    public int getAnchorLevel() {
        return anchorLevel;
    }

    /**
     * Android's Parcel machinery uses this static field to rebuild instances through the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<MaskGameRefreshMsgContent> CREATOR = new Parcelable.Creator() {
        public MaskGameRefreshMsgContent createFromParcel(Parcel source) {
            return new MaskGameRefreshMsgContent(source);
        }

        public MaskGameRefreshMsgContent[] newArray(int size) {
            return new MaskGameRefreshMsgContent[size];
        }
    };
}
