/*
 * Carries a live-stream stop notice: a name, a logo, a message text and an int stop type. The
 * four-argument constructor builds an outgoing instance, and encode() writes it as UTF-8 JSON with
 * BaseContent's common data appended. The byte[] constructor parses that JSON back through the
 * setters. writeToParcel, the Parcel constructor and CREATOR move logo, name, message and stop
 * type, then the common data. The Parcel reader depends on the writer keeping that exact order.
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

/**
 * 直播停播消息
 */
@MessageTag(value = "app:livevideostopmsgcontent", flag = 3)
public class LiveVideoStopMsgContent extends BaseContent {

	/**
	 * Initialized to "" and 0 so an instance whose JSON fails to parse still has non-null strings.
	 */
	private String sMyName = "";
	private String sLogo = "";
	private String sMessage = "";
	private int stopType = 0;

	public LiveVideoStopMsgContent(byte[] data) {
		String jsonStr = null;
		try {
			jsonStr = new String(data, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		try {
			JSONObject obj = new JSONObject(jsonStr);
			// The JSON key name is stored in sMyName. Missing strings become "" and a missing
			// stopType becomes 0.
			setLogo(obj.optString("logo"));
			setName(obj.optString("name"));
			setMessage(obj.optString("message"));
			stopType = obj.optInt("stopType");
			readCommonDataFromJson(obj);

		} catch (JSONException e) {
			e.getMessage();
		}
	}

	/**
	 * Reads logo, name, message and stopType in writeToParcel's order; reordering either side
	 * misaligns every later value.
	 */
	public LiveVideoStopMsgContent(Parcel parcel) {
		setLogo(ParcelUtils.readFromParcel(parcel));
		setName(ParcelUtils.readFromParcel(parcel));
		setMessage(ParcelUtils.readFromParcel(parcel));
		stopType = ParcelUtils.readIntFromParcel(parcel);
		readCommonDataFromParcel(parcel);
	}

	/**
	 * Arguments come as name, logo, message, which differs from the logo-first Parcel order;
	 * common data is left at BaseContent's defaults.
	 */
	public LiveVideoStopMsgContent(String name, String logo, String message, int stoptype) {
		this.sMyName = name;
		this.sLogo = logo;
		this.sMessage = message;
		this.stopType = stoptype;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public byte[] encode() {
		JSONObject object = new JSONObject();
		try {
			object.put("logo", sLogo);
			object.put("name", sMyName);
			object.put("message", sMessage);
			object.put("stopType", stopType);
			writeCommonDataToJson(object);
		} catch (JSONException e) {
			e.getMessage();
		}
		try {
			return object.toString().getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Reached only if the UTF-8 conversion throws.
		return null;
	}

	public String getName() {
		return this.sMyName;
	}

	public void setName(String name) {
		sMyName = name;
	}

	public String getLogo() {
		return this.sLogo;
	}

	public void setLogo(String logo) {
		sLogo = logo;
	}

	public void setMessage(String message) {
		sMessage = message;
	}

	public String getsMessage(){
		return sMessage;
	}


	public void setStopType(int type) { this.stopType = type; }

	public int getStopType() { return  this.stopType; }

	public double probabilityOfSend(int times) {
		// Returns 1.0 whatever the count.
		return 1.0D;
	}

	public double probabilityOfShow(int times) {
		return 1.0D;
	}

	public void writeToParcel(Parcel parcel, int flags) {
		// This sequence must match the Parcel constructor exactly, common data last.
		ParcelUtils.writeToParcel(parcel, sLogo);
		ParcelUtils.writeToParcel(parcel, sMyName);
		ParcelUtils.writeToParcel(parcel, sMessage);
		ParcelUtils.writeToParcel(parcel, Integer.valueOf(stopType));
		writeCommonDataToParcel(parcel);
	}

	public static final Parcelable.Creator<LiveVideoStopMsgContent> CREATOR = new Parcelable.Creator() {
		public LiveVideoStopMsgContent createFromParcel(Parcel source) {
			return new LiveVideoStopMsgContent(source);
		}

		public LiveVideoStopMsgContent[] newArray(int size) {
			return new LiveVideoStopMsgContent[size];
		}
	};

}
