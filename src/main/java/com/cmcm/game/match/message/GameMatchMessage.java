package com.cmcm.game.match.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.calvatra.immsgmodel.BaseContent;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A game match notice: its type and the "data" payload, read as the bean of that type
 * (10001, 10006, 10007: MatchBean; 10002: MatchSuccessBean; 10004: InviteSuccessBean).
 */
@MessageTag(value = "app:gamematchmsg", flag = 0)
public class GameMatchMessage extends BaseContent {

    private int type;
    private String data = "";
    private Object messageBean;

    public GameMatchMessage() {
        super();
    }

    public GameMatchMessage(byte[] bytes) {
        String jsonStr = null;
        try {
            jsonStr = new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            type = jsonObject.optInt("type");
            data = jsonObject.optString("data");
            readCommonDataFromJson(jsonObject);
        } catch (JSONException e) {
            e.getMessage();
        }
        parseBean();
    }

    public GameMatchMessage(Parcel in) {
        type = ParcelUtils.readIntFromParcel(in);
        data = ParcelUtils.readFromParcel(in);
        readCommonDataFromParcel(in);
        parseBean();
    }

    private void parseBean() {
        JSONObject json;
        try {
            json = new JSONObject(data);
        } catch (JSONException | NullPointerException e) {
            json = new JSONObject();
        }
        switch (type) {
            case 10001:
            case 10006:
            case 10007:
                messageBean = GameMatchConstants.MatchBean.fromJson(json);
                break;
            case 10002:
                messageBean = GameMatchConstants.MatchSuccessBean.fromJson(json);
                break;
            case 10004:
                messageBean = GameMatchConstants.InviteSuccessBean.fromJson(json);
                break;
            default:
                messageBean = null;
                break;
        }
    }

    public int getType() {
        return type;
    }

    public Object getMessageBean() {
        return messageBean;
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", type);
            jsonObject.put("data", data);
            writeCommonDataToJson(jsonObject);
        } catch (JSONException e) {
            e.getMessage();
        }
        try {
            return jsonObject.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, type);
        ParcelUtils.writeToParcel(dest, data);
        writeCommonDataToParcel(dest);
    }

    public static final Parcelable.Creator<GameMatchMessage> CREATOR = new Parcelable.Creator<GameMatchMessage>() {
        @Override
        public GameMatchMessage createFromParcel(Parcel source) {
            return new GameMatchMessage(source);
        }

        @Override
        public GameMatchMessage[] newArray(int size) {
            return new GameMatchMessage[size];
        }
    };

    @Override
    public double probabilityOfSend(int condition) {
        return 0.0;
    }

    @Override
    public double probabilityOfShow(int condition) {
        return 0.0;
    }

    @Override
    public String toString() {
        return "GameMatchMessage{type=" + type + ", data=" + data + "}";
    }
}
