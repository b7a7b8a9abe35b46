/*
 * Carries a title, a diamond total, a background image url and two texts, each paired with a list
 * of RewardItem entries (common and extra). encode writes these as UTF-8 JSON, with each list as
 * an array of objects keyed img, text and count, and the byte constructor rebuilds the fields and
 * lists from that JSON. writeToParcel and the Parcel constructor move the same fields through an
 * Android Parcel in a fixed order. The BaseContent common data comes last in every form.
 */
package com.torrovex.cmvideo.chat.msgcontent;

import android.os.Parcel;
import android.os.Parcelable;

import com.calvatra.immsgmodel.BaseContent;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(flag = 3, value = "app:constelcardmsgcontent")
public class ConstelCardMsgContent extends BaseContent {

    /**
     * These fields are public and have no accessors; encode, both decoding constructors and
     * callers all read and write them directly.
     */
    public String title_text ;
    public int diamondTotalValue;
    public String dialog_bg_url;
    public String common_text;
    public List<RewardItem> common_list;
    public String extra_text;
    public List<RewardItem> extra_list;

    public ConstelCardMsgContent() {
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();

        try {
            jsonObj.put("title_text", title_text);
            jsonObj.put("diamondTotalValue", diamondTotalValue);
            jsonObj.put("dialog_bg_url", dialog_bg_url);
            jsonObj.put("common_text", common_text);

            // A null common_list still produces an empty JSON array, so the key is always present
            // for the decoder. Each item becomes an object with img, text and count.
            JSONArray commonList = new JSONArray();
            if (common_list != null) {
                for (RewardItem item : common_list) {
                    JSONObject itemJson = new JSONObject();
                    itemJson.put("img", item.img);
                    itemJson.put("text", item.text);
                    itemJson.put("count", item.count);
                    commonList.put(itemJson);
                }
            }
            jsonObj.put("common_list", commonList);

            jsonObj.put("extra_text", extra_text);
            JSONArray extraList = new JSONArray();
            if (extra_list != null) {
                for (RewardItem item : extra_list) {
                    JSONObject itemJson = new JSONObject();
                    itemJson.put("img", item.img);
                    itemJson.put("text", item.text);
                    itemJson.put("count", item.count);
                    extraList.put(itemJson);
                }
            }
            jsonObj.put("extra_list", extraList);

            writeCommonDataToJson(jsonObj);
        } catch (JSONException e) {
            e.getMessage();
        }

        try {
            return jsonObj.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    public ConstelCardMsgContent(byte[] data) {
        String jsonStr = null;

        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }

        try {
            JSONObject jsonObj = new JSONObject(jsonStr);

            // optString yields an empty string for an absent key and optInt yields 0, so missing
            // scalar fields neither stay null nor throw.
            this.title_text = jsonObj.optString("title_text");
            this.diamondTotalValue = jsonObj.optInt("diamondTotalValue");
            this.dialog_bg_url = jsonObj.optString("dialog_bg_url");
            this.common_text = jsonObj.optString("common_text");
            // The decoded list is a fresh ArrayList, left empty when the "common_list" key is
            // absent or not an array.
            List<RewardItem> commList = new ArrayList<>();
            JSONArray commonArray = jsonObj.optJSONArray("common_list");
            if (commonArray != null) {
                for (int i = 0; i < commonArray.length(); i++) {
                    // getJSONObject throws if an element is not an object. The catch below then
                    // skips every field after this point, including the extra list and the common
                    // data.
                    JSONObject commJson = commonArray.getJSONObject(i);
                    RewardItem item = new RewardItem();
                    item.img = commJson.optString("img");
                    item.text = commJson.optString("text");
                    // count is read as a string, so a numeric JSON count such as 5 becomes "5".
                    // encode later writes it back as a JSON string.
                    item.count = commJson.optString("count");
                    commList.add(item);
                }
            }
            this.common_list = commList;

            this.extra_text = jsonObj.optString("extra_text");
            List<RewardItem> extraList = new ArrayList<>();
            JSONArray extraArray = jsonObj.optJSONArray("extra_list");
            if (extraArray != null) {
                for (int i = 0; i < extraArray.length(); i++) {
                    JSONObject exraJson = extraArray.getJSONObject(i);
                    RewardItem item = new RewardItem();
                    item.img = exraJson.optString("img");
                    item.text = exraJson.optString("text");
                    item.count = exraJson.optString("count");
                    extraList.add(item);
                }
            }
            this.extra_list = extraList;
            readCommonDataFromJson(jsonObj);
        } catch (JSONException e) {
            e.getMessage();
        }
    }

    /**
     * The order must match writeToParcel: title, diamond total, background url, common text,
     * common list, extra text, extra list, then common data.
     */
    public ConstelCardMsgContent(Parcel in) {
        this.title_text = ParcelUtils.readFromParcel(in);
        this.diamondTotalValue = ParcelUtils.readIntFromParcel(in);
        this.dialog_bg_url = ParcelUtils.readFromParcel(in);
        this.common_text = ParcelUtils.readFromParcel(in);
        this.common_list = ParcelUtils.readListFromParcel(in, RewardItem.class);
        this.extra_text = ParcelUtils.readFromParcel(in);
        this.extra_list = ParcelUtils.readListFromParcel(in, RewardItem.class);

        readCommonDataFromParcel(in);
    }

    public static final Parcelable.Creator<ConstelCardMsgContent> CREATOR = new Parcelable.Creator<ConstelCardMsgContent>() {
        @Override
        public ConstelCardMsgContent createFromParcel(Parcel source) {
            return new ConstelCardMsgContent(source);
        }

        @Override
        public ConstelCardMsgContent[] newArray(int size) {
            return new ConstelCardMsgContent[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        ParcelUtils.writeToParcel(dest, title_text);
        ParcelUtils.writeToParcel(dest, diamondTotalValue);
        ParcelUtils.writeToParcel(dest, dialog_bg_url);
        ParcelUtils.writeToParcel(dest, common_text);
        ParcelUtils.writeToParcel(dest, common_list);
        ParcelUtils.writeToParcel(dest, extra_text);
        ParcelUtils.writeToParcel(dest, extra_list);

        writeCommonDataToParcel(dest);
    }

    @Override
    public double probabilityOfSend(int shareNum) {
        return 0;
    }

    @Override
    public double probabilityOfShow(int shareNum) {
        return 0;
    }

    /**
     * One list entry: img holds an image url, text a label, and count a display string rather than
     * a number.
     */
    public static class RewardItem implements java.io.Serializable {
        public String img; //url
        public String text;
        public String count;
    }
}
