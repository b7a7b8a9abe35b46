/*
 * Carries a praise chat message with a sender id, name, logo, count, color and an isFirst value.
 * The message moves between JSON bytes (encode and the byte-array constructor), a Parcel
 * (writeToParcel, CREATOR and the Parcel constructor) and direct construction. Both decoding
 * constructors store values through the setters. probabilityOfSend scales with the listener count,
 * and probabilityOfShow returns 1 only when that count is zero or below.
 */
package com.torrovex.cmvideo.chat.msgcontent;

import android.os.Parcelable.Creator;

import android.os.Parcel;

import com.calvatra.immsgmodel.BaseContent;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(value = "app:praisemsgcontent", flag = 16)
public class PraiseMsgContent extends BaseContent {
	private String sId;
	private String sMyName;
	private String sLogo;
	private int ccount;
	private int color;
	private int isFirst;

	public static final Creator<PraiseMsgContent> CREATOR = new Creator() {
		public PraiseMsgContent createFromParcel(Parcel source) {
			return new PraiseMsgContent(source);
		}

		public PraiseMsgContent[] newArray(int size) {
			return new PraiseMsgContent[size];
		}
	};

	public int describeContents() {
		return 0;
	}

	/**
	 * Reads in writeToParcel order: logo, name, count, color, first value, id, then common data.
	 * Any reordering must be mirrored in writeToParcel.
	 */
	public PraiseMsgContent(Parcel in) {
		this.sMyName = "";
		this.sLogo = "";
		this.setLogo(ParcelUtils.readFromParcel(in));
		this.setName(ParcelUtils.readFromParcel(in));
		this.setCount(ParcelUtils.readIntFromParcel(in));
		this.setColor(ParcelUtils.readIntFromParcel(in));
		this.setFirst(ParcelUtils.readIntFromParcel(in));
		this.setId(ParcelUtils.readFromParcel(in));
		readCommonDataFromParcel(in);
	}

	public PraiseMsgContent(String name, String logo, int count, int color, int isFirst, String id) {
		this.sMyName = "";
		this.sLogo = "";
		this.sMyName = name;
		this.sLogo = logo;
		this.ccount = count;
		this.color = color;
		this.isFirst = isFirst;
		this.sId = id;
	}

	/**
	 * On a JSON parse failure, name and logo stay "", the int fields stay 0, and sId stays null.
	 */
	public PraiseMsgContent(byte[] data) {
		this.sMyName = "";
		this.sLogo = "";
		String jsonStr = null;
		try {
			jsonStr = new String(data, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			this.setLogo(jsonObj.optString("logo"));
			this.setName(jsonObj.optString("name"));
			this.setCount(jsonObj.optInt("count"));
			this.setColor(jsonObj.optInt("color"));
			// The JSON key for isFirst is "first", the same key encode writes.
			this.setFirst(jsonObj.optInt("first"));
			this.setId(jsonObj.optString("id"));
			readCommonDataFromJson(jsonObj);
		} catch (JSONException e) {
			e.getMessage();
		}

	}

	public byte[] encode() {
		JSONObject jsonObj = new JSONObject();

		try {
			// Key names here must match those read by the byte-array constructor, or the renamed
			// field decodes as "" or 0.
			jsonObj.put("logo", this.sLogo);
			jsonObj.put("name", this.sMyName);
			jsonObj.put("count", this.ccount);
			jsonObj.put("color", this.color);
			jsonObj.put("first", this.isFirst);
			jsonObj.put("id", this.sId);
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

	public void writeToParcel(Parcel dest, int flags) {
		ParcelUtils.writeToParcel(dest, this.sLogo);
		ParcelUtils.writeToParcel(dest, this.sMyName);
		ParcelUtils.writeToParcel(dest, this.ccount);
		ParcelUtils.writeToParcel(dest, this.color);
		ParcelUtils.writeToParcel(dest, this.isFirst);
		ParcelUtils.writeToParcel(dest, this.sId);
		writeCommonDataToParcel(dest);
	}

	public String getName() {
		return this.sMyName;
	}

	public void setName(String name) {
		this.sMyName = name;
	}

	public int getCount() {
		return this.ccount;
	}

	public void setCount(int index) {
		this.ccount = index;
	}

	public int getColor() {
		return this.color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public String getId() {
		return this.sId;
	}

	public void setId(String id) {
		this.sId = id;
	}

	public String getLogo() {
		return this.sLogo;
	}

	public void setLogo(String logo) {
		this.sLogo = logo;
	}

	public int getFirst() {
		return this.isFirst;
	}

	public void setFirst(int first) {
		this.isFirst = first;
	}

	/** 发送概率 */
	public double probabilityOfSend(int listenerCount) {
		// A listener count of zero or below skips the scaling and returns 1.
		double sendProbability = 1;
		if (listenerCount > 0) {
			sendProbability = listenerCount * 0.0001d;//按观众数的 0.01% 计算
			// Worked values: 2000 listeners gives 0.2, divided by 4 to 0.05. 9999 gives 0.24998.
			// 10000 skips the division and gives 1.0, and 20000 gives 2.0, since nothing caps the
			// result at 1.
			if (listenerCount < 10000) {
				sendProbability /= 4d;//观众数 <1w 时再除以 4
			}
		}
		return sendProbability;
	}

	/** 显示概率 */
	public double probabilityOfShow(int listenerCount) {
		// Any positive listener count gives 0, so the message is shown only when the count is zero
		// or below.
		return listenerCount > 0 ? 0 : 1;
	}

}
