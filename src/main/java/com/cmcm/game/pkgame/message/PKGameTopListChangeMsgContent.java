/*
 * Carries a PK game's updated top-fans list: the game id under "pkid" and a list of
 * PKGameUserData. The byte[] constructor accepts "data" either as a JSON array or as a string
 * holding one. Each element goes to PKGameUserData.parseJson and its "topthree" array to
 * parseTopThree. encode writes the list back as a string. Both Parcel paths handle the id, then
 * the list, then the common data.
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

@MessageTag(value = "app:pktopfansmsg", flag = 3)
public class PKGameTopListChangeMsgContent extends com.calvatra.immsgmodel.BaseContent {

    //本局游戏Id
    private String gameid;

    /**
     * Starts empty so the JSON decoder can append to it. The Parcel constructor replaces it with
     * the list it reads.
     */
    private List<PKGameUserData> mPkListData = new ArrayList<>();


    public PKGameTopListChangeMsgContent(Parcel source) {
        // Read order mirrors writeToParcel.
        gameid = ParcelUtils.readFromParcel(source);
        mPkListData = ParcelUtils.readListFromParcel(source, PKGameUserData.class);
        readCommonDataFromParcel(source);
    }

    public PKGameTopListChangeMsgContent(byte[] data) {
        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }

        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            // Defaults to an empty string when "pkid" is missing.
            gameid = jsonObject.optString("pkid", "");
            // "data" may be an array or a string holding an array. Reading throws when it is
            // absent or neither. The list then stays empty and the common data is never read.
            Object dataObj = jsonObject.get("data");
            JSONArray jsonArray = dataObj instanceof String
                    ? new JSONArray((String) dataObj) : jsonObject.getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
                PKGameUserData data2 = new PKGameUserData();
                // Each element is handed to parseJson as a string, and its "topthree" array is
                // passed separately. optJSONArray gives null when that key is absent.
                data2.parseJson(jsonArray.getJSONObject(i).toString());
                data2.parseTopThree(jsonArray.getJSONObject(i).optJSONArray("topthree"));
                mPkListData.add(data2);
            }

            // Reached only if the whole list parsed. A failure partway keeps the users already
            // added.
            readCommonDataFromJson(jsonObject);
        } catch (JSONException e) {
            e.getMessage();
        }

    }

    @Override
    public byte[] encode() {
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        try {
            jsonObject.put("pkid", gameid);
            for (int i = 0; i < mPkListData.size(); i++) {
                // Each user's toJson string is parsed back into an object so the array holds
                // objects rather than strings.
                jsonArray.put(new JSONObject(mPkListData.get(i).toJson()));
            }
            // The array is written as a string, not as a JSON array. The decoder accepts both
            // forms, so encoded output decodes back through this class.
            jsonObject.put("data", jsonArray.toString());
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
    public double probabilityOfShow(int type) {
        return 1.0;
    }

    @Override
    public double probabilityOfSend(int type) {
        return 1;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, gameid);
        // Written between the id and the common data, matching the Parcel constructor's order.
        ParcelUtils.writeToParcel(dest, mPkListData);
        writeCommonDataToParcel(dest);
    }

    public static final Parcelable.Creator<PKGameTopListChangeMsgContent> CREATOR = new Creator<PKGameTopListChangeMsgContent>() {
        @Override
        public PKGameTopListChangeMsgContent createFromParcel(Parcel source) {
            return new PKGameTopListChangeMsgContent(source);
        }

        @Override
        public PKGameTopListChangeMsgContent[] newArray(int size) {
            return new PKGameTopListChangeMsgContent[size];
        }
    };


    public String getGameid() {
        return gameid;
    }

    public void setGameid(String gameid) {
        this.gameid = gameid;
    }

    public List<PKGameUserData> getmPkListData() {
        // Returns the field itself, so callers share and can change the stored list.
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
}
