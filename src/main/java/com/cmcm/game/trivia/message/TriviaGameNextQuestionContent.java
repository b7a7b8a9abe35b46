/*
 * Carries one trivia question as a chat message tagged app:trivianextquestion. The payload
 * includes its id, group id, question text, an image URL, the answer options as a single string,
 * two date strings, an availability value, and its position index out of totals. Like the other
 * contents here, it round-trips through UTF-8 JSON bytes and through a Parcel, writing its ten own
 * fields before the inherited common data in both forms. Getters and setters expose most fields.
 * The byte-array and Parcel constructors fill every field, while the eight-argument constructor
 * leaves ask_img and date2 null.
 */
package com.cmcm.game.trivia.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.calvatra.immsgmodel.BaseContent;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(value = "app:trivianextquestion", flag = 3)
public class TriviaGameNextQuestionContent extends BaseContent {

    /**
     * 问题ID
     */
    private int id;
    /**
     * 群号
     */
    private String group_id;
    /**
     * 题面
     */
    private String ask;
    /**
     * 题目图片URL
     */
    private String ask_img;
    /**
     * 回答选项
     */
    private String select_items;
    /**
     * Stored, encoded and parcelled as plain strings, without any parsing.
     */
    private String date;
    private String date2;
    /**
     * 问题是否可回答
     */
    private int is_available = -1;
    /**
     * 当前问题为总回答中的第几道题
     */
    private int index = 0;
    /**
     * 问题总数
     */
    private int totals;

    public TriviaGameNextQuestionContent() {

    }

    /**
     * Takes neither ask_img nor date2, so both stay null until setAskImg or setDate2 is called.
     */
    public TriviaGameNextQuestionContent(int id, String group_id, String ask,
                         String select_items, String date, int is_available, int index, int totals) {
        this.id = id;
        this.group_id = group_id;
        this.ask = ask;
        this.select_items = select_items;
        this.date = date;
        this.is_available = is_available;
        this.index = index;
        this.totals = totals;
    }

    @Override
    public byte[] encode() {
        JSONObject object = new JSONObject();
        try {
            // Each key is read back under the same name by the byte-array constructor. A null
            // string field, such as ask_img after the eight-argument constructor, is dropped by
            // JSONObject.put and decodes as "".
            object.put("id", this.id);
            object.put("group_id", this.group_id);
            object.put("ask", this.ask);
            object.put("ask_img", this.ask_img);
            object.put("select_items", this.select_items);
            object.put("date", this.date);
            object.put("date2", this.date2);
            object.put("is_available", this.is_available);
            object.put("index", this.index);
            object.put("totals", this.totals);

            // Common data is added to the same object after the question fields.
            writeCommonDataToJson(object);
        } catch (JSONException e) {
            e.getMessage();
        }
        String parse = object.toString();
        byte[] bytes = null;
        try {
            bytes = parse.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return bytes;
    }

    public TriviaGameNextQuestionContent(byte[] data) {
        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        try {
            JSONObject object = new JSONObject(jsonStr);
            // The int defaults match the field initial values (id 0, is_available -1, index 0,
            // totals 0). Missing strings become "", never null. For example, the payload {"id":5}
            // decodes to id 5, is_available -1, index 0, totals 0, with every string field empty.
            this.id = object.optInt("id", 0);
            this.group_id = object.optString("group_id", "");
            this.ask = object.optString("ask", "");
            this.ask_img = object.optString("ask_img", "");
            this.select_items = object.optString("select_items", "");
            this.date = object.optString("date", "");
            this.date2 = object.optString("date2", "");
            this.is_available = object.optInt("is_available", -1);
            this.index = object.optInt("index", 0);
            this.totals = object.optInt("totals", 0);

            // Common data is read last, from the same object.
            readCommonDataFromJson(object);
        } catch (JSONException e) {
            e.getMessage();
        }
    }

    public static final Parcelable.Creator<TriviaGameNextQuestionContent> CREATOR = new Parcelable.Creator<TriviaGameNextQuestionContent>() {
        @Override
        public TriviaGameNextQuestionContent createFromParcel(Parcel source) {
            return new TriviaGameNextQuestionContent(source);
        }

        @Override
        public TriviaGameNextQuestionContent[] newArray(int size) {
            return new TriviaGameNextQuestionContent[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The sequence is one int, six strings, three ints, then common data, and the Parcel
        // constructor must read it in exactly this order. A new field has to go at the same
        // position on both sides, or every later value shifts.
        ParcelUtils.writeToParcel(dest, this.id);
        ParcelUtils.writeToParcel(dest, this.group_id);
        ParcelUtils.writeToParcel(dest, this.ask);
        ParcelUtils.writeToParcel(dest, this.ask_img);
        ParcelUtils.writeToParcel(dest, this.select_items);
        ParcelUtils.writeToParcel(dest, this.date);
        ParcelUtils.writeToParcel(dest, this.date2);
        ParcelUtils.writeToParcel(dest, this.is_available);
        ParcelUtils.writeToParcel(dest, this.index);
        ParcelUtils.writeToParcel(dest, this.totals);

        writeCommonDataToParcel(dest);
    }

    public TriviaGameNextQuestionContent(Parcel in) {
        // Mirrors writeToParcel step for step: id, the six strings from group_id to date2, then
        // is_available, index and totals.
        this.id = ParcelUtils.readIntFromParcel(in);
        this.group_id = ParcelUtils.readFromParcel(in);
        this.ask = ParcelUtils.readFromParcel(in);
        this.ask_img = ParcelUtils.readFromParcel(in);
        this.select_items = ParcelUtils.readFromParcel(in);
        this.date = ParcelUtils.readFromParcel(in);
        this.date2 = ParcelUtils.readFromParcel(in);
        this.is_available = ParcelUtils.readIntFromParcel(in);
        this.index = ParcelUtils.readIntFromParcel(in);
        this.totals = ParcelUtils.readIntFromParcel(in);

        // Must come last because writeToParcel writes the common data after the question fields.
        readCommonDataFromParcel(in);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAsk() {
        return ask;
    }

    public void setAsk(String ask) {
        this.ask = ask;
    }

    public String getAskImg() {
        return ask_img;
    }

    /**
     * The parameter name differs, but the value is stored in ask_img and encoded under the key
     * "ask_img".
     */
    public void setAskImg(String imageUrl) {
        this.ask_img = imageUrl;
    }

    public String getSelect_items() {
        return select_items;
    }

    /**
     * Stores the whole options string as given. Nothing here splits or checks it.
     */
    public void setSelect_items(String options) {
        this.select_items = options;
    }

    /**
     * Returns -1 when no value was given at construction or in the decoded JSON.
     */
    public int getIs_available() {
        return is_available;
    }

    public void setIs_available(int is_available) {
        this.is_available = is_available;
    }

    /**
     * index and totals are separate stored values; nothing here checks that index stays within
     * totals.
     */
    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getTotals() {
        return totals;
    }

    public void setTotals(int totals) {
        this.totals = totals;
    }

    public String getGroup_id() {
        return group_id;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDate2() {
        return date2;
    }

    public void setDate2(String date2) {
        this.date2 = date2;
    }

    @Override
    public double probabilityOfShow(int userType) {

        return 1;
    }

    /**
     * Like probabilityOfShow, this returns 1 whatever userType is.
     */
    @Override
    public double probabilityOfSend(int userType) {
        return 1;
    }

    @Override
    public String toString() {
        // Prints every own field, including ask_img and date2, but no common data.
        return "TriviaGameNextQuestionContent{" +
                "id=" + id +
                ", group_id='" + group_id + '\'' +
                ", ask='" + ask + '\'' +
                ", ask_img='" + ask_img + '\'' +
                ", select_items='" + select_items + '\'' +
                ", date='" + date + '\'' +
                ", date2='" + date2 + '\'' +
                ", is_available=" + is_available +
                ", index=" + index +
                ", totals=" + totals +
                '}';
    }
}
