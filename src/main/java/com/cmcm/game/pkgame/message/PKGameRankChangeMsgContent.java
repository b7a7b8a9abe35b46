/*
 * Carries a rank-change message tagged app:pkgamemarkchangemsg: a game id and a list of
 * PKGameUserData entries. Each entry is parsed from one element of the "data" array together with
 * that element's "topthree" array. The byte[] constructor and encode map the object to and from
 * UTF-8 JSON. The Parcel constructor, writeToParcel and CREATOR map it to a Parcel. Each path
 * handles the class's own fields before the BaseContent common data.
 */
package com.cmcm.game.pkgame.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.cmcm.game.pkgame.data.PKGameUserData;
import com.calvatra.immsgmodel.BaseContent;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rank change message.
 */
@MessageTag(value = "app:pkgamemarkchangemsg", flag = 3)
public class PKGameRankChangeMsgContent extends BaseContent {

    /**
     * Read from and written to the JSON key "pkid". The byte[] constructor uses an empty string
     * when that key is absent.
     */
    private String gameid;                                                  //pk id
    private List<PKGameUserData> mPkListData = new ArrayList<>();

    public PKGameRankChangeMsgContent(Parcel in) {
        gameid = ParcelUtils.readFromParcel(in);
        mPkListData = ParcelUtils.readListFromParcel(in, PKGameUserData.class);
        readCommonDataFromParcel(in);
    }

    public PKGameRankChangeMsgContent(byte[] data) {
        String jsonStr = null;

        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {

        }

        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            gameid = jsonObject.optString("pkid", "");
            // "data" is required, since getString throws when it is missing. The exception
            // skips readCommonDataFromJson and leaves mPkListData empty.
            JSONArray dataArray = jsonObject.optJSONArray("data");
            // Accepts "data" either as a real array or as a string holding array text. encode
            // writes the string form, so its own output always takes this branch and is parsed a
            // second time here.
            if (dataArray == null) {
                dataArray = new JSONArray(jsonObject.getString("data"));
            }
            for (int i = 0; i < dataArray.length(); i++) {
                PKGameUserData item = new PKGameUserData();
                // Each element is turned back into text for parseJson. Its "topthree" value is
                // passed separately to parseTopThree, which receives null when that key is absent
                // or not an array.
                item.parseJson(dataArray.getJSONObject(i).toString());
                item.parseTopThree(dataArray.getJSONObject(i).optJSONArray("topthree"));
                mPkListData.add(item);
            }
            readCommonDataFromJson(jsonObject);
        } catch (JSONException e) {
            e.getMessage();
        }
    }

    @Override
    public byte[] encode() {
        JSONObject contentJSON = new JSONObject();
        JSONArray contentArray = new JSONArray();
        try {
            contentJSON.put("pkid", gameid);
            for (int i = 0; i < mPkListData.size(); i++) {
                // toJson must return JSON object text. new JSONObject throws on anything else, and
                // the handler then stops the loop and skips the common data, leaving "data" unset.
                contentArray.put(new JSONObject(mPkListData.get(i).toJson()));
            }
            // The array is stored as a string, not as a nested array. That is why the byte[]
            // constructor falls back to getString and parses the text again.
            contentJSON.put("data", contentArray.toString());
            writeCommonDataToJson(contentJSON);
        } catch (JSONException e) {
            e.getMessage();
        }

        try {
            return contentJSON.toString().getBytes("UTF-8");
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
        ParcelUtils.writeToParcel(dest, gameid);
        ParcelUtils.writeToParcel(dest, mPkListData);
        writeCommonDataToParcel(dest);

    }

    public static final Parcelable.Creator<PKGameRankChangeMsgContent> CREATOR = new Creator<PKGameRankChangeMsgContent>() {


        @Override
        public PKGameRankChangeMsgContent[] newArray(int size) {
            return new PKGameRankChangeMsgContent[size];
        }

        @Override
        public PKGameRankChangeMsgContent createFromParcel(Parcel source) {
            return new PKGameRankChangeMsgContent(source);
        }
    };

    public String getGameid() {
        return gameid;
    }

    public void setGameid(String gameid) {
        this.gameid = gameid;
    }

    public List<PKGameUserData> getmPkListData() {
        return mPkListData;
    }

    public void setmPkListData(List<PKGameUserData> mPkListData) {
        this.mPkListData = mPkListData;
    }

    @Override
    public String toString() {
        return "PKGameEndMsgContent{" +
                "gameid='" + gameid + '\'' +
                ", mPkListData=" + mPkListData +
                '}';
    }

    @Override
    public double probabilityOfSend(int flag) {
        return 1;
    }

    @Override
    public double probabilityOfShow(int flag) {
        return 1;
    }

}
