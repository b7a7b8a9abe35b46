/*
 * Carries a PK match-success message in two forms: UTF-8 JSON for the wire and a Parcel for
 * in-process transfer. The byte[] constructor reads the "data" string and the "detail" object,
 * which goes through PKGamePositionData.parseFromJson, and then reads the common base fields.
 * encode writes the same keys back, and toDetailJson rebuilds "detail" in the shape the parser
 * reads. Both Parcel paths handle dataString, then the position data, then the common data, and
 * they must keep that same order.
 */
package com.cmcm.game.pkgame.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.cmcm.game.pkgame.data.PKGamePositionData;
import com.cmcm.game.pkgame.data.PKGameUserData;
import com.cmcm.game.pkgame.data.PKPunishGift;
import com.cmcm.game.pkgame.data.PKStrikeInfoData;
import com.calvatra.immsgmodel.BaseContent;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * PK配对成功消息
 * 1、data字段为字符串内容
 * 2、detail字段为PKGamePositionData
 */
@MessageTag(value = "app:pkgamesuccesscontent", flag = 3)
public class PKGameSuccessMsgContent extends com.calvatra.immsgmodel.BaseContent {

    /**
     * Holds the "data" text as received. Decoding gives an empty string when the key is absent.
     */
    private String dataString;

    private PKGamePositionData pkGamePositionData;

    /**
     * Rebuilds instances through the Parcel constructor, so that constructor's read order defines
     * the Parcel format.
     */
    public static final Parcelable.Creator<PKGameSuccessMsgContent> CREATOR = new Creator<PKGameSuccessMsgContent>() {
        @Override
        public PKGameSuccessMsgContent createFromParcel(Parcel source) {
            return new PKGameSuccessMsgContent(source);
        }

        @Override
        public PKGameSuccessMsgContent[] newArray(int size) {
            return new PKGameSuccessMsgContent[size];
        }
    };


    /**
     * Sending-side constructor. The position data stays null, so toDetailJson returns null and
     * encode writes no "detail" key.
     */
    public PKGameSuccessMsgContent(String dataString) {
        this.dataString = dataString;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A JSON parse failure is caught, so the fields keep their defaults (null) and the common data
     * is not read.
     */
    public PKGameSuccessMsgContent(byte[] data) {
        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }

        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            dataString = jsonObject.optString("data", "");
            // optJSONObject gives null when "detail" is missing or is not an object, and that null
            // is what parseFromJson receives.
            pkGamePositionData = PKGamePositionData.parseFromJson(jsonObject.optJSONObject("detail"));
            // Common fields are read last, so any JSONException thrown earlier skips them.
            readCommonDataFromJson(jsonObject);
        } catch (JSONException e) {
            e.getMessage();
        }

    }

    @Override
    public byte[] encode() {
        JSONObject jsonObject = new JSONObject();

        // A JSONException here stops the remaining puts, so the common data is left out while the
        // keys already put are still encoded.
        try {
            jsonObject.put("data", dataString);
            // The decoder expects "detail" to be a JSON object in the form parseFromJson reads.
            jsonObject.put("detail", toDetailJson(pkGamePositionData));
            writeCommonDataToJson(jsonObject);
        } catch (JSONException e) {
            e.getMessage();
        }

        try {
            return jsonObject.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Reached only when UTF-8 encoding is reported unsupported.
        return null;
    }

    /**
     * Writes the position data the way PKGamePositionData.parseFromJson reads it: players go into
     * the score array and, unless pkType is 2, also into the userinfo list of the tqavinfo string.
     * Null gives null, so "detail" is left out.
     */
    private static JSONObject toDetailJson(PKGamePositionData position) throws JSONException {
        // The users list and gameInfo are dereferenced below without checks, so a non-null
        // position must carry both.
        if (position == null) {
            return null;
        }
        JSONArray userInfo = new JSONArray();
        JSONArray score = new JSONArray();
        for (PKGameUserData user : position.users) {
            // Each user's own toJson output is extended with name, face and winstreak, which
            // replace any keys of the same name. The one object then goes into both arrays.
            JSONObject json = new JSONObject(user.toJson()).put("name", user.nickname)
                    .put("face", user.headUrl).put("winstreak", user.winStreakCount);
            userInfo.put(json);
            score.put(json);
        }
        JSONArray strikes = new JSONArray();
        // Each strike becomes an object with duration, ratio and starttime.
        for (PKStrikeInfoData strike : position.gameInfo.strikes) {
            strikes.put(new JSONObject().put("duration", strike.duration).put("ratio", strike.ratio)
                    .put("starttime", strike.startTime));
        }
        // pktime and punishtime come from the position itself, while ttl, pkid, punish_ttl and the
        // score fields come from gameInfo.
        JSONObject detail = new JSONObject().put("pkType", position.pkType).put("score", score)
                .put("strike", strikes).put("pktime", position.pkTime).put("punishtime", position.punishTime)
                .put("ttl", position.gameInfo.pkTime).put("pkid", position.gameInfo.gameId)
                .put("punish_ttl", position.gameInfo.punishTime).put("back_url", position.gameInfo.backUrl)
                .put("maxscore", position.gameInfo.maxScore).put("curscore", position.gameInfo.curScore);
        if (position.pkType != 2) {
            // tqavinfo is stored as a JSON string, not a nested object, so a reader has to parse
            // it a second time.
            detail.put("tqavinfo", new JSONObject().put("pktitle", position.gameInfo.pkTitle)
                    .put("punish", position.gameInfo.punishText).put("userinfo", userInfo).toString());
        }
        PKPunishGift gift = position.gameInfo.punishGift;
        if (gift != null) {
            // Note the key mapping: gifteffect carries giftValue and giftprice carries giftNum.
            detail.put("giftinfo", new JSONObject().put("giftid", gift.giftId).put("giftname", gift.giftName)
                    .put("gifturl", gift.giftUrl).put("gifteffect", gift.giftValue).put("giftprice", gift.giftNum));
        }
        return detail;
    }

    @Override
    public double probabilityOfShow(int type) {
        // Both probabilities are fixed at 1 whatever the type.
        return 1.0;
    }

    @Override
    public double probabilityOfSend(int type) {
        return 1;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, dataString);
        // Written between the string and the common data. The Parcel constructor reads in this
        // same order.
        dest.writeParcelable(pkGamePositionData, flags);
        writeCommonDataToParcel(dest);
    }

    public PKGameSuccessMsgContent(Parcel source) {
        dataString = ParcelUtils.readFromParcel(source);
        // Uses PKGamePositionData's class loader so the parcelable type can be resolved.
        pkGamePositionData = source.readParcelable(PKGamePositionData.class.getClassLoader());
        readCommonDataFromParcel(source);
    }


    public String getDataString() {
        return dataString;
    }

    public void setDataString(String dataString) {
        this.dataString = dataString;
    }

    public PKGamePositionData getPkGamePositionData() {
        return pkGamePositionData;
    }

    public void setPkGamePositionData(PKGamePositionData pkGamePositionData) {
        this.pkGamePositionData = pkGamePositionData;
    }

    @Override
    public String toString() {
        // Only dataString is printed, not the position data.
        return "PKGameSuccessMsgContent{" +
                "dataString='" + dataString + '\'' +
                '}';
    }
}
