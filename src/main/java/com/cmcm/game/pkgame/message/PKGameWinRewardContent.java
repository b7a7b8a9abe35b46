/*
 * Carries a PK win-reward notice: uid, pkid, a type code, a nickname, separate descriptions for
 * host and audience, and diamond counts. It decodes from and encodes to UTF-8 JSON, where the
 * total uses the key "totalDiamonds", and it has a matching Parcel format. The nBozhuMe flag is
 * kept only on the object. It is set through setBozhuMe and is never written to JSON or a Parcel,
 * so every decoded or unparcelled copy has it false.
 */
package com.cmcm.game.pkgame.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.calvatra.immsgmodel.BaseContent;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(value = "app:livepkwinreward", flag = 3)
public class PKGameWinRewardContent extends BaseContent {

    public final static int WIN_TYPE_1 = 1;
    public final static int WIN_TYPE_3 = 3;
    public final static int WIN_TYPE_6 = 6;
    public final static int WIN_TYPE_9 = 9;

    // filed
    public String uid;
    public int type;
    public String pkid;

    // detail
    public String nickname;
    public String hostDesc;
    public String audienceDesc;
    public int diamonds;
    public int total;

    /**
     * Not part of either serialized form, so it resets to false on every decode.
     */
    private boolean nBozhuMe = false;

    public static final Creator<PKGameWinRewardContent> CREATOR = new Creator<PKGameWinRewardContent>() {
        public PKGameWinRewardContent createFromParcel(Parcel source) {
            return new PKGameWinRewardContent(source);
        }

        public PKGameWinRewardContent[] newArray(int size) {
            return new PKGameWinRewardContent[size];
        }
    };

    public PKGameWinRewardContent() {
    }

    /**
     * In the Parcel, type comes after the three description strings, unlike the JSON key order.
     * The read order must match writeToParcel.
     */
    public PKGameWinRewardContent(Parcel source) {
        // filed
        uid = ParcelUtils.readFromParcel(source);
        pkid = ParcelUtils.readFromParcel(source);
        // detail
        nickname = ParcelUtils.readFromParcel(source);
        hostDesc = ParcelUtils.readFromParcel(source);
        audienceDesc = ParcelUtils.readFromParcel(source);
        type = ParcelUtils.readIntFromParcel(source);
        diamonds = ParcelUtils.readIntFromParcel(source);
        total = ParcelUtils.readIntFromParcel(source);

        readCommonDataFromParcel(source);
    }

    public PKGameWinRewardContent(byte[] data) {
        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }

        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            // filed
            uid = jsonObject.optString("uid");
            pkid = jsonObject.optString("pkid");
            // detail
            nickname = jsonObject.optString("nickname");
            hostDesc = jsonObject.optString("hostDesc");
            audienceDesc = jsonObject.optString("audienceDesc");
            type = jsonObject.optInt("type");
            diamonds = jsonObject.optInt("diamonds");
            // Read from "totalDiamonds", the same key encode writes.
            total = jsonObject.optInt("totalDiamonds");

            // Skipped when parsing fails, since it sits at the end of the same try.
            readCommonDataFromJson(jsonObject);
        } catch (JSONException e) {
            e.getMessage();
        }
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObjectRoot = new JSONObject();
        try {
            // filed
            jsonObjectRoot.put("uid", uid);
            jsonObjectRoot.put("pkid", pkid);

            // detail
            jsonObjectRoot.put("nickname", nickname);
            jsonObjectRoot.put("hostDesc", hostDesc);
            jsonObjectRoot.put("audienceDesc", audienceDesc);
            jsonObjectRoot.put("type", type);
            jsonObjectRoot.put("diamonds", diamonds);
            jsonObjectRoot.put("totalDiamonds", total);

            // Left out when an earlier put throws, because the exception is swallowed.
            writeCommonDataToJson(jsonObjectRoot);
        } catch (JSONException e) {
            e.getMessage();
        }
        try {
            return jsonObjectRoot.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // filed
        ParcelUtils.writeToParcel(dest, uid);
        ParcelUtils.writeToParcel(dest, pkid);
        // detail
        ParcelUtils.writeToParcel(dest, nickname);
        ParcelUtils.writeToParcel(dest, hostDesc);
        ParcelUtils.writeToParcel(dest, audienceDesc);
        // Placed after the strings and before the two counts. Moving it would misalign the reads
        // in the Parcel constructor.
        ParcelUtils.writeToParcel(dest, type);
        ParcelUtils.writeToParcel(dest, diamonds);
        ParcelUtils.writeToParcel(dest, total);

        writeCommonDataToParcel(dest);
    }

    @Override
    public String toString() {
        return "PKGameAcceptContent{" +
                "uid='" + uid + '\'' +
                ", type=" + type +
                ", pkid=" + pkid +
                ", diamonds=" + diamonds +
                ", totol=" + total +
                '}';
    }

    @Override
    public double probabilityOfShow(int arg0) {
        // Always 1.0, whatever the argument.
        return 1.0;
    }

    @Override
    public double probabilityOfSend(int arg0) {
        return 1;
    }

    public boolean getBozhuMe() {
        return nBozhuMe;
    }

    public void setBozhuMe(boolean nBozhuMe) {
        this.nBozhuMe = nBozhuMe;
    }

}
