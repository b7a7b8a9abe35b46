package com.torrovex.cmvideo.chat.msgcontent;

import android.os.Parcel;
import android.os.Parcelable.Creator;

import com.calvatra.immsgmodel.BaseContent;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Room message: a new user sent a gift; the chat list shows the sender's name.
 */
@MessageTag(value = "app:newusergiftmsgcontent", flag = 3)
public class NewUserGiftMsgContent extends BaseContent {

    private String name;

    public String getName() {
        return name;
    }

    @Override
    public double probabilityOfShow(int i) {
        return 1;
    }

    @Override
    public double probabilityOfSend(int i) {
        return 1;
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("name", name);
            writeCommonDataToJson(jsonObj);
        } catch (JSONException je) {
            je.printStackTrace();
        }
        try {
            return jsonObj.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, name);
        writeCommonDataToParcel(dest);
    }

    public static final Creator<NewUserGiftMsgContent> CREATOR = new Creator<NewUserGiftMsgContent>() {

        @Override
        public NewUserGiftMsgContent createFromParcel(Parcel parcel) {
            return new NewUserGiftMsgContent(parcel);
        }

        @Override
        public NewUserGiftMsgContent[] newArray(int i) {
            return new NewUserGiftMsgContent[i];
        }
    };

    public NewUserGiftMsgContent(Parcel parcel) {
        super();
        name = ParcelUtils.readFromParcel(parcel);
        readCommonDataFromParcel(parcel);
    }

    public NewUserGiftMsgContent(byte[] data) {
        super();
        try {
            JSONObject jsonObj = new JSONObject(new String(data, "UTF-8"));
            name = jsonObj.optString("name");
            readCommonDataFromJson(jsonObj);
        } catch (JSONException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
