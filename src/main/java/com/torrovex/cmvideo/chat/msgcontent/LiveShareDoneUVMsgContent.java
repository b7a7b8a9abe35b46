/*
 * Carries a live-share count message: a message text, a logo, a name and a share number. encode()
 * writes these plus BaseContent's common data as UTF-8 JSON, and the byte[] constructor reads them
 * back with empty-string and zero defaults. writeToParcel, the Parcel constructor and CREATOR copy
 * the same four values, then the common data, in matching order. Only the share number has a
 * getter.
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

@MessageTag(value = "app:livesharedonwuvmsgcontent", flag = 3)
public class LiveShareDoneUVMsgContent extends BaseContent {
	/**
	 * Field initializers run before any constructor body, so decoding malformed JSON still leaves
	 * these as "" and 0.
	 */
	private String message = "";
	private String logo = "";
	private String name = "";
	private int shareNum = 0;

	public LiveShareDoneUVMsgContent(byte[] data) {
		String str = null;
		try {
			str = new String(data, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		try {
			JSONObject object = new JSONObject(str);
			// Explicit defaults mean an absent key gives "" or 0 rather than failing the parse.
			this.message = object.optString("message", "");
			this.logo = object.optString("logo", "");
			this.name = object.optString("name", "");
			this.shareNum = object.optInt("shareNum", 0);
			readCommonDataFromJson(object);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public LiveShareDoneUVMsgContent(Parcel parcel) {
		this.message = ParcelUtils.readFromParcel(parcel);
		this.logo = ParcelUtils.readFromParcel(parcel);
		this.name = ParcelUtils.readFromParcel(parcel);
		this.shareNum = ParcelUtils.readIntFromParcel(parcel);
		readCommonDataFromParcel(parcel);
	}

	public byte[] encode() {
		JSONObject object = new JSONObject();
		try {
			object.put("message", this.message);
			object.put("logo", this.logo);
			object.put("name", this.name);
			object.put("shareNum", this.shareNum);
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

	public int getShareNum() {
		return this.shareNum;
	}

	public double probabilityOfSend(int times) {
		// Returns 1.0 for any count.
		return 1.0D;
	}

	public double probabilityOfShow(int times) {
		return 1.0D;
	}

	public void writeToParcel(Parcel parcel, int flags) {
		// Three strings, one int, then common data; the Parcel constructor reads them in this same
		// order.
		ParcelUtils.writeToParcel(parcel, this.message);
		ParcelUtils.writeToParcel(parcel, this.logo);
		ParcelUtils.writeToParcel(parcel, this.name);
		ParcelUtils.writeToParcel(parcel, Integer.valueOf(this.shareNum));
		writeCommonDataToParcel(parcel);
	}

	public static final Parcelable.Creator<LiveShareDoneUVMsgContent> CREATOR = new Parcelable.Creator() {
		public LiveShareDoneUVMsgContent createFromParcel(Parcel source) {
			return new LiveShareDoneUVMsgContent(source);
		}

		public LiveShareDoneUVMsgContent[] newArray(int size) {
			return new LiveShareDoneUVMsgContent[size];
		}
	};
}
