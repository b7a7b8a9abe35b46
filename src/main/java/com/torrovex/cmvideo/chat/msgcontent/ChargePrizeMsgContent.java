/*
 * Chat message content describing a prize: a total value, a count, and a gift's id, name and url.
 * The five fields travel as UTF-8 JSON under the keys held in the private constants, and through a
 * Parcel in a fixed order read back via CREATOR; both paths append the base-class common data
 * last. Showing and sending follow one rule: the content passes only when the count passed in is
 * zero or less.
 */
package com.torrovex.cmvideo.chat.msgcontent;

import android.os.Parcel;
import android.os.Parcelable;

import com.calvatra.immsgmodel.BaseContent;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(value = "app:chargeprizemsgcontent", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class ChargePrizeMsgContent extends BaseContent {
	/**
	 * JSON key names shared by encode and the byte-array constructor, so changing one string
	 * changes both sides of the format.
	 */
	private static final String CALVATRA_TOTOAL_VALUE = "totalValue";
    private static final String CALVATRA_COUNT = "count";
    private static final String CALVATRA_ID = "id";
    private static final String CALVATRA_NAME = "name";
    private static final String CALVATRA_URL = "url";

	private int totalValue;
    private int count;
	private String giftId;
    private String giftName;
    private String giftUrl;

	@Override
	public byte[] encode() {
		JSONObject data = new JSONObject();
		try {
            // A null gift string makes org.json drop that key; the decoder then reads it back as
            // an empty string.
            data.put(CALVATRA_TOTOAL_VALUE, this.totalValue);
            data.put(CALVATRA_COUNT, this.count);
            data.put(CALVATRA_ID, this.giftId);
            data.put(CALVATRA_NAME, this.giftName);
            data.put(CALVATRA_URL, this.giftUrl);
            writeCommonDataToJson(data);
		} catch (JSONException e) {
            e.getMessage();
		}

		// The null at the end is returned only when UTF-8 is unsupported, which the Java platform
		// rules out.
		try {
			return data.toString().getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public void writeToParcel(Parcel dest, int paramInt) {
		ParcelUtils.writeToParcel(dest, this.totalValue);
        ParcelUtils.writeToParcel(dest, this.count);
        ParcelUtils.writeToParcel(dest, this.giftId);
        ParcelUtils.writeToParcel(dest, this.giftName);
        ParcelUtils.writeToParcel(dest, this.giftUrl);
        writeCommonDataToParcel(dest);
	}

	public ChargePrizeMsgContent(Parcel p) {
        // Reads go through the setters in the same order writeToParcel wrote them: two ints, three
        // strings, then common data.
        setTotalValue(ParcelUtils.readIntFromParcel(p));
        setCount(ParcelUtils.readIntFromParcel(p));
        setGiftId(ParcelUtils.readFromParcel(p));
        setGiftName(ParcelUtils.readFromParcel(p));
        setGiftUrl(ParcelUtils.readFromParcel(p));
        readCommonDataFromParcel(p);
	}

    public ChargePrizeMsgContent() {

    }

    /**
     * Sets the five prize fields; the common data is not touched here.
     */
    public ChargePrizeMsgContent(int totalValue, int count, String id, String name, String url)
    {
        this.totalValue = totalValue;
        this.count = count;
        this.giftId = id;
        this.giftName = name;
        this.giftUrl = url;
    }

	public ChargePrizeMsgContent(byte[] data) {
		String jsonStr = null;
		try {
			jsonStr = new String(data, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		try {
			JSONObject jSONObject = new JSONObject(jsonStr);
            // optInt with an explicit 0 default matches what a missing key gives; a parse failure
            // skips all setters, leaving ints 0 and strings null.
            setTotalValue(jSONObject.optInt(CALVATRA_TOTOAL_VALUE, 0));
            setCount(jSONObject.optInt(CALVATRA_COUNT, 0));
            setGiftId(jSONObject.optString(CALVATRA_ID));
            setGiftName(jSONObject.optString(CALVATRA_NAME));
            setGiftUrl(jSONObject.optString(CALVATRA_URL));
            readCommonDataFromJson(jSONObject);
		} catch (JSONException e2) {
            e2.printStackTrace();
		}
	}

	public int getTotalValue() {
		return this.totalValue;
	}

	public void setTotalValue(int value) {
		this.totalValue = value;
	}

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getGiftId() {
        return giftId;
    }

    public void setGiftId(String id) {
        this.giftId = id;
    }

    public String getGiftName() {
        return giftName;
    }

    public void setGiftName(String giftName) {
        this.giftName = giftName;
    }

    public String getGiftUrl() {
        return giftUrl;
    }

    public void setGiftUrl(String giftUrl) {
        this.giftUrl = giftUrl;
    }

    public static final Parcelable.Creator<ChargePrizeMsgContent> CREATOR = new Parcelable.Creator<ChargePrizeMsgContent>() {

		@Override
		public ChargePrizeMsgContent createFromParcel(Parcel p) {
			return new ChargePrizeMsgContent(p);
		}

		@Override
		public ChargePrizeMsgContent[] newArray(int size) {
			return new ChargePrizeMsgContent[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

    /* 只显示其中一条，已有同类消息时后面的都丢弃 */
    @Override
    public double probabilityOfShow(int existAmount) {
        // Example: 0 existing gives 1.0, while 1 or more gives 0.0; a negative count also gives
        // 1.0.
        if (existAmount > 0) {
            return 0.0d;
        }
        return 1.0d;
    }

    @Override
    public double probabilityOfSend(int existAmount) {
        // Sending follows the same rule as showing.
        return probabilityOfShow(existAmount);
    }
}
