/*
 * Carries an order number and an integer order status as a chat message tagged
 * app:livegamewawapayresult. It moves between three forms: UTF-8 JSON bytes through encode and the
 * byte-array constructor, and an Android Parcel through writeToParcel and the Parcel constructor
 * that CREATOR calls. Each path handles the two own fields first and then passes the same JSON
 * object or parcel to the inherited common-data helpers, so the shared fields travel with it in
 * both forms.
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

@MessageTag(value = "app:livegamewawapayresult", flag = 3)
public class CatchDollPayCallBackContent extends BaseContent {

    /**
     * 订单状态
     */
    private int order_status;
    /**
     * 订单号
     */
    private String order_no;

    public CatchDollPayCallBackContent() {

    }

    @Override
    public byte[] encode() {
        JSONObject object = new JSONObject();
        try {
            // The keys must match those read back in the byte-array constructor. If order_no is
            // null, JSONObject.put drops the key, and decoding then gives an empty string instead
            // of null.
            object.put("order_no", order_no);
            object.put("order_status", order_status);
            // Common fields go into the same object after the order fields, so one JSON document
            // holds both.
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

    public CatchDollPayCallBackContent(byte[] data) {
        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        try {
            JSONObject object = new JSONObject(jsonStr);
            // A missing or non-numeric order_status decodes as 0. optString with no default gives
            // an empty string for a missing order_no.
            this.order_status = object.optInt("order_status", 0);
            this.order_no = object.optString("order_no");

            readCommonDataFromJson(object);
        } catch (JSONException e) {
            e.getMessage();
        }
    }

    public static final Parcelable.Creator<CatchDollPayCallBackContent> CREATOR = new Parcelable.Creator<CatchDollPayCallBackContent>() {
        @Override
        public CatchDollPayCallBackContent createFromParcel(Parcel source) {
            return new CatchDollPayCallBackContent(source);
        }

        @Override
        public CatchDollPayCallBackContent[] newArray(int size) {
            return new CatchDollPayCallBackContent[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the contract: the Parcel constructor reads order_no, then
        // order_status, then the common data. Changing one side without the other shifts every
        // later field.
        ParcelUtils.writeToParcel(dest, this.order_no);
        ParcelUtils.writeToParcel(dest, this.order_status);

        writeCommonDataToParcel(dest);
    }

    public CatchDollPayCallBackContent(Parcel in) {
        this.order_no = ParcelUtils.readFromParcel(in);
        this.order_status = ParcelUtils.readIntFromParcel(in);

        readCommonDataFromParcel(in);
    }

    public int getOrderStatus() {
        return order_status;
    }

    public void setOrderStatus(int order_status) {
        this.order_status = order_status;
    }

    /**
     * These accessors say OrderId but they read and write order_no.
     */
    public String getOrderId() {
        return order_no;
    }

    public void setOrderId(String order) {
        this.order_no = order;
    }

    /**
     * Returns 1 whatever userType is, and so does probabilityOfSend.
     */
    @Override
    public double probabilityOfShow(int userType) {

        return 1;
    }

    @Override
    public double probabilityOfSend(int userType) {
        return 1;
    }

    @Override
    public String toString() {
        return "CatchDollPayCallBackContent  order_no:" + order_no + " order_status" + order_status;
    }
}
