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
 * Private message: a user followed this user for the first time; the follow reminder shows their
 * avatar and name.
 */
@MessageTag(value = "app:userfirstfollowmsgcontent", flag = 3)
public class UserFirstFollowMsgContent extends BaseContent {

    private String uid;
    private String name;
    private String url;

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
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
            jsonObj.put("uid", uid);
            jsonObj.put("name", name);
            jsonObj.put("url", url);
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
        ParcelUtils.writeToParcel(dest, uid);
        ParcelUtils.writeToParcel(dest, name);
        ParcelUtils.writeToParcel(dest, url);
        writeCommonDataToParcel(dest);
    }

    public static final Creator<UserFirstFollowMsgContent> CREATOR = new Creator<UserFirstFollowMsgContent>() {

        @Override
        public UserFirstFollowMsgContent createFromParcel(Parcel parcel) {
            return new UserFirstFollowMsgContent(parcel);
        }

        @Override
        public UserFirstFollowMsgContent[] newArray(int i) {
            return new UserFirstFollowMsgContent[i];
        }
    };

    public UserFirstFollowMsgContent(Parcel parcel) {
        super();
        uid = ParcelUtils.readFromParcel(parcel);
        name = ParcelUtils.readFromParcel(parcel);
        url = ParcelUtils.readFromParcel(parcel);
        readCommonDataFromParcel(parcel);
    }

    public UserFirstFollowMsgContent(byte[] data) {
        super();
        try {
            JSONObject jsonObj = new JSONObject(new String(data, "UTF-8"));
            uid = jsonObj.optString("uid");
            name = jsonObj.optString("name");
            url = jsonObj.optString("url");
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
