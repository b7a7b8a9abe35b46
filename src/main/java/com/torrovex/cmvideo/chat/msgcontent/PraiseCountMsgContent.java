/*
 * Carries a praise-count chat message with a sender id, name, logo, an nBozhuMe value and a count.
 * The message moves between JSON bytes (encode and the byte-array constructor), a Parcel
 * (writeToParcel, CREATOR and the Parcel constructor) and direct construction. Both decoding
 * constructors store values through the setters, so changing a setter also changes what decoding
 * keeps. probabilityOfSend returns 1, while probabilityOfShow returns 1 only for a listener count
 * of zero or below.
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

@MessageTag(value = "app:praisecountmsgcontent", flag = 16)
public class PraiseCountMsgContent extends BaseContent {
	private String sId;
	private String sMyName;
	private String sLogo;
	private int nBozhuMe;
	private int ccount;

	public static final Creator<PraiseCountMsgContent> CREATOR = new Creator() {
		public PraiseCountMsgContent createFromParcel(Parcel source) {
			return new PraiseCountMsgContent(source);
		}

		public PraiseCountMsgContent[] newArray(int size) {
			return new PraiseCountMsgContent[size];
		}
	};

	public int describeContents() {
		return 0;
	}

	/**
	 * The "" and 0 defaults are overwritten at once by the reads below. Those reads follow the
	 * writeToParcel order: logo, name, count, nBozhuMe value, id, then common data.
	 */
	public PraiseCountMsgContent(Parcel in) {
		this.sMyName = "";
		this.sLogo = "";
		this.nBozhuMe = 0;
		this.setLogo(ParcelUtils.readFromParcel(in));
		this.setName(ParcelUtils.readFromParcel(in));
		this.setCount(ParcelUtils.readIntFromParcel(in));
		this.setIsbozhu(ParcelUtils.readIntFromParcel(in));
		this.setId(ParcelUtils.readFromParcel(in));
		readCommonDataFromParcel(in);
	}

	public PraiseCountMsgContent(String name, String logo, int count, int isbozhu, String id) {
		this.sMyName = "";
		this.sLogo = "";
		this.nBozhuMe = 0;
		this.sMyName = name;
		this.sLogo = logo;
		this.ccount = count;
		this.nBozhuMe = isbozhu;
		this.sId = id;
	}

	/**
	 * If the text does not parse as JSON, name and logo stay "", nBozhuMe and ccount stay 0, and
	 * sId stays null.
	 */
	public PraiseCountMsgContent(byte[] data) {
		this.sMyName = "";
		this.sLogo = "";
		this.nBozhuMe = 0;
		String jsonStr = null;
		try {
			jsonStr = new String(data, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		JSONObject jsonObj;
		try {
			jsonObj = new JSONObject(jsonStr);
			this.setLogo(jsonObj.optString("logo"));
			this.setName(jsonObj.optString("name"));
			this.setCount(jsonObj.optInt("count"));
			// The key "bozhume" is the one encode writes, so both sides must be renamed together.
			// A key missing from the payload decodes as optInt's 0.
			this.setIsbozhu(jsonObj.optInt("bozhume"));
			this.setId(jsonObj.optString("id"));
			readCommonDataFromJson(jsonObj);
		} catch (JSONException e) {
			e.getMessage();
		}

	}

	public byte[] encode() {
		JSONObject jsonObj = new JSONObject();

		try {
			jsonObj.put("logo", this.sLogo);
			jsonObj.put("name", this.sMyName);
			// These key names must match the ones the byte-array constructor reads; a mismatch
			// makes that field decode to "" or 0.
			jsonObj.put("count", this.ccount);
			jsonObj.put("bozhume", this.nBozhuMe);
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
		// Written in the same sequence the Parcel constructor reads, with count before the
		// nBozhuMe value; swapping the two lines would swap the values on the reading side.
		ParcelUtils.writeToParcel(dest, this.ccount);
		ParcelUtils.writeToParcel(dest, this.nBozhuMe);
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

	public String getLogo() {
		return this.sLogo;
	}

	public void setLogo(String logo) {
		this.sLogo = logo;
	}

	public int getIsbozhu() {
		return this.nBozhuMe;
	}

	public void setIsbozhu(int isbozhu) {
		this.nBozhuMe = isbozhu;
	}

	public String getId() {
		return this.sId;
	}

	public void setId(String id) {
		this.sId = id;
	}

	/** 发送概率 */
	public double probabilityOfSend(int listenerCount) {
		return 1;
	}

	/** 显示概率 */
	public double probabilityOfShow(int listenerCount) {
		// Any positive count gives 0. For example, 1 listener gives 0, while 0 or a negative count
		// gives 1.
		return listenerCount > 0 ? 0 : 1;
	}

}
