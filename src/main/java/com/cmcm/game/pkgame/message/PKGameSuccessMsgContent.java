package com.cmcm.game.pkgame.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.cmcm.game.pkgame.data.PKGamePositionData;
import com.calvatra.immsgmodel.BaseContent;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * PK配对成功消息
 * 1、data字段为字符串内容
 * 2、detail字段为PKGamePositionData
 */
@MessageTag(value = "app:pkgamesuccesscontent", flag = 3)
public class PKGameSuccessMsgContent extends com.calvatra.immsgmodel.BaseContent {

    private String dataString;

    private PKGamePositionData pkGamePositionData;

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


    public PKGameSuccessMsgContent(String dataString) {
        this.dataString = dataString;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public PKGameSuccessMsgContent(byte[] data) {
        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }

        // If the bytes are not valid JSON, the exception is swallowed, so the object keeps a null
        // dataString and null position data rather than failing.
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            // A missing "data" key yields an empty string, never null, on this path.
            dataString = jsonObject.optString("data", "");
            pkGamePositionData = PKGamePositionData.parseFromJson(jsonObject.optJSONObject("detail"));
            readCommonDataFromJson(jsonObject);
        } catch (JSONException e) {
            e.getMessage();
        }

    }

    @Override
    public byte[] encode() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("data", dataString);
            // The position object is put as-is, so its JSON form depends on how JSONObject renders
            // that type. The decoder expects "detail" to be a JSON object.
            jsonObject.put("detail", pkGamePositionData);
            writeCommonDataToJson(jsonObject);
        } catch (JSONException e) {
            e.getMessage();
        }

        try {
            return jsonObject.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Reached only if UTF-8 encoding throws, so callers can receive null bytes.
        return null;
    }

    @Override
    public double probabilityOfShow(int type) {
        return 1.0;
    }

    @Override
    public double probabilityOfSend(int type) {
        return 1;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay in step with the Parcel constructor below; the string goes first, then the
        // parcelable, then the common data.
        ParcelUtils.writeToParcel(dest, dataString);
        dest.writeParcelable(pkGamePositionData, flags);
        writeCommonDataToParcel(dest);
    }

    /**
     * Fields are read back in exactly the order writeToParcel writes them: data string, position
     * data, then the common fields. Any reordering on one side corrupts every value after it.
     */
    public PKGameSuccessMsgContent(Parcel source) {
        dataString = ParcelUtils.readFromParcel(source);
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
        // Only dataString is printed; the position data is left out.
        return "PKGameSuccessMsgContent{" +
                "dataString='" + dataString + '\'' +
                '}';
    }
}
