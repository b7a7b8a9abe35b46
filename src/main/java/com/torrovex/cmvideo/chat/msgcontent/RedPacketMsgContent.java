/*
 * Carries a red-packet chat message with a packet id, an effect value, a per-mille value and the
 * sending user's id, nickname and logo URL. Both encode and writeToParcel read every field through
 * the getters. The byte-array constructor and the Parcel constructor write every field through the
 * setters. The JSON path and the Parcel path each append the inherited common data after the
 * class's own fields. Both probability methods return 1 for any listener count.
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

/** 红包消息 */
@MessageTag(value = "app:redpacketmsgcontent", flag = 3)
public class RedPacketMsgContent extends BaseContent {

	/** 红包id */
	private String packetId;
	/** 红包特效 */
	private int effect;
	/** 千分比，解析时默认 1000 */
	private int mPermill;

	/** 用户id */
	private String mUserId;
	/** 用户昵称 */
	private String mUserNickname;
	/** 用户logo */
	private String mUserLogoUrl;

	public static final Creator<RedPacketMsgContent> CREATOR = new Creator() {
		public RedPacketMsgContent createFromParcel(Parcel source) {
			return new RedPacketMsgContent(source);
		}

		public RedPacketMsgContent[] newArray(int size) {
			return new RedPacketMsgContent[size];
		}
	};
	
    public int describeContents() {
        return 0;
    }
    
	public byte[] encode() {
		JSONObject jsonObj = new JSONObject();

		try {
			// JSON keys are the field names as they stand, including the "m" prefixes, and the
			// byte-array constructor reads back exactly these strings.
			jsonObj.put("packetId", getPacketId());
			jsonObj.put("effect", getEffect());
			jsonObj.put("mUserId", getmUserId());
			jsonObj.put("mUserNickname", getmUserNickname());
			jsonObj.put("mUserLogoUrl", getmUserLogoUrl());
			jsonObj.put("mPermill", getmPermill());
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
		// Parcel order is packet id, effect, user id, nickname, logo URL, per-mille, then common
		// data. The Parcel constructor must read in the same sequence.
		ParcelUtils.writeToParcel(dest, getPacketId());
		ParcelUtils.writeToParcel(dest, getEffect());
		ParcelUtils.writeToParcel(dest, getmUserId());
		ParcelUtils.writeToParcel(dest, getmUserNickname());
		ParcelUtils.writeToParcel(dest, getmUserLogoUrl());
		ParcelUtils.writeToParcel(dest, getmPermill());
		writeCommonDataToParcel(dest);
	}

	/**
	 * The per-mille value comes straight from the Parcel with no 1000 fallback, so it is whatever
	 * was written, including 0.
	 */
	public RedPacketMsgContent(Parcel in) {
		setPacketId(ParcelUtils.readFromParcel(in));
		setEffect(ParcelUtils.readIntFromParcel(in));
		setmUserId(ParcelUtils.readFromParcel(in));
		setmUserNickname(ParcelUtils.readFromParcel(in));
		setmUserLogoUrl(ParcelUtils.readFromParcel(in));
		setmPermill(ParcelUtils.readIntFromParcel(in));
		readCommonDataFromParcel(in);
	}

	/**
	 * If the text does not parse, the string fields stay null and effect and mPermill stay 0. The
	 * 1000 default applies only when parsing succeeds.
	 */
	public RedPacketMsgContent(byte[] data) {

		String jsonStr = null;
		try {
			jsonStr = new String(data, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			// The explicit "" fallback keeps missing string keys from decoding to null.
			this.setPacketId(jsonObj.optString("packetId", ""));
			this.setEffect(jsonObj.optInt("effect"));
			this.setmUserId(jsonObj.optString("mUserId", ""));
			this.setmUserNickname(jsonObj.optString("mUserNickname", ""));
			this.setmUserLogoUrl(jsonObj.optString("mUserLogoUrl", ""));
			// optInt falls back to 1000 when the key is missing or its value cannot be read as a
			// number. For example, "500" as a string still gives 500, while "x" gives 1000.
			this.setmPermill(jsonObj.optInt("mPermill", 1000));
			readCommonDataFromJson(jsonObj);
		} catch (JSONException e) {
			e.getMessage();
		}

	}

	public String getPacketId() {
		return packetId;
	}

	public void setPacketId(String packetId) {
		this.packetId = packetId;
	}

	public int getEffect() {
		return effect;
	}

	public void setEffect(int effect) {
		this.effect = effect;
	}
	
	public String getmUserId() {
		return mUserId;
	}

	public void setmUserId(String mUserId) {
		this.mUserId = mUserId;
	}

	public String getmUserNickname() {
		return mUserNickname;
	}

	public void setmUserNickname(String mUserNickname) {
		this.mUserNickname = mUserNickname;
	}

	public String getmUserLogoUrl() {
		return mUserLogoUrl;
	}

	public void setmUserLogoUrl(String mUserLogoUrl) {
		this.mUserLogoUrl = mUserLogoUrl;
	}

	public int getmPermill() {
		return mPermill;
	}

	public void setmPermill(int mPermill) {
		this.mPermill = mPermill;
	}

	/** 发送概率 */
	public double probabilityOfSend(int listenerCount) {
		return 1;
	}

	/** 显示概率 */
	public double probabilityOfShow(int listenerCount) {
		return 1;
	}

}
