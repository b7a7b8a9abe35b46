/*
 * Carries one string, arrayStr, as IM message content registered under the "app:productinvalid"
 * tag, converting it to and from JSON bytes for transport and to and from a Parcel. encode and the
 * byte[] constructor are inverses over a single "arrayStr" key. writeToParcel and the Parcel
 * constructor must keep writing and reading that one field in the same order.
 */
package com.cmcm.user.bag.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.calvatra.immsgmodel.BaseContent;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(value = "app:productinvalid", flag = 3)
public class BagProduceInvalidMsg extends BaseContent {
    /**
     * Null until set; a decoded message holds "" instead of null when the key is absent.
     */
    private String arrayStr;

    public static final Parcelable.Creator<BagProduceInvalidMsg> CREATOR = new Parcelable.Creator<BagProduceInvalidMsg>() {
        @Override
        public BagProduceInvalidMsg createFromParcel(Parcel source) {
            return new BagProduceInvalidMsg(source);
        }

        @Override
        public BagProduceInvalidMsg[] newArray(int size) {
            return new BagProduceInvalidMsg[size];
        }
    };

    public BagProduceInvalidMsg() {
    }

    @Override
    public byte[] encode() {
        // A null arrayStr makes put drop the key, so encode yields "{}" and decoding that gives an
        // empty string.
        JSONObject jsonObj = new JSONObject();

        try {
            jsonObj.put("arrayStr", this.arrayStr);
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

    /**
     * Leaves arrayStr null if the decoded text does not parse as a JSON object, because the
     * JSONException is caught before the field is assigned.
     */
    public BagProduceInvalidMsg(byte[] data) {
        String jsonStr = null;

        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }

        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            this.arrayStr = jsonObject.optString("arrayStr", "");
        } catch (JSONException e) {
            e.getMessage();
        }

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, this.arrayStr);
    }

    public BagProduceInvalidMsg(Parcel in) {
        this.arrayStr = ParcelUtils.readFromParcel(in);
    }

    public String getArrayStr() {
        return this.arrayStr;
    }

    public void setArrayStr(String arrayStr) {
        this.arrayStr = arrayStr;
    }

    /**
     * Returns 0 for every msgType; probabilityOfSend does the same.
     */
    @Override
    public double probabilityOfShow(int msgType) {
        return 0.0D;
    }

    @Override
    public double probabilityOfSend(int msgType) {
        return 0.0D;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
