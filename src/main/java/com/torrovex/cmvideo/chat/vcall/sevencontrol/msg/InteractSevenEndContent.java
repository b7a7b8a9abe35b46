/*
 * Signals that the private-channel call has ended, as a counted, persisted message tagged
 * app:interactsevenendcontent. It carries only the inherited common data and an integer
 * endMsgType. encode and the byte[] constructor convert it to and from UTF-8 JSON. writeToParcel
 * and the Parcel constructor copy it through a Parcel, with the common data first and endMsgType
 * after it.
 */
package com.torrovex.cmvideo.chat.vcall.sevencontrol.msg;

import android.os.Parcel;
import android.os.Parcelable;

import com.calvatra.immsgmodel.BaseContent;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收发结束私聊通道消息
 */

@MessageTag(value = "app:interactsevenendcontent", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class InteractSevenEndContent extends BaseContent {


	private int endMsgType;
	/**
	 * The only way to set endMsgType locally; there is no setter.
	 */
	public InteractSevenEndContent(int endType) {
		endMsgType = endType;
	}

	@Override
	public byte[] encode()
	{
		JSONObject jsonObj = new JSONObject();
		try
		{
			writeCommonDataToJson(jsonObj);
			jsonObj.put("endMsgType", endMsgType);
		} catch (JSONException e) {
			String json = e.getMessage();
		}

		try {
			return jsonObj.toString().getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Decodes bytes made by encode, and a missing endMsgType becomes 0. If a JSONException is
	 * thrown, the fields keep whatever was read before it.
	 */
	public InteractSevenEndContent(byte[] data)
	{
		String jsonStr = null;
		try {
			jsonStr = new String(data, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}

		try
		{
			JSONObject jsonObj = new JSONObject(jsonStr);
			readCommonDataFromJson(jsonObj);
			endMsgType = jsonObj.optInt("endMsgType", 0);
		} catch (JSONException e) {
			String json = e.getMessage();
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public double probabilityOfSend(int liveType) {
		return 1;
	}

	@Override
	public double probabilityOfShow(int liveType) {
		return 1;
	}

	/**
	 * Order must match the Parcel constructor: common data first, then endMsgType. Swapping them
	 * on one side only misreads both.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		writeCommonDataToParcel(dest);
		ParcelUtils.writeToParcel(dest, endMsgType);
	}

	public static final Parcelable.Creator<InteractSevenEndContent> CREATOR = new Parcelable.Creator<InteractSevenEndContent>()
	{
		@Override
		public InteractSevenEndContent createFromParcel(Parcel source)
		{
			return new InteractSevenEndContent(source);
		}

		@Override
		public InteractSevenEndContent[] newArray(int size)
		{
			return new InteractSevenEndContent[size];
		}
	};

	public InteractSevenEndContent(Parcel data)
	{
		readCommonDataFromParcel(data);
		endMsgType = ParcelUtils.readIntFromParcel(data);
	}

	public int getEndMsgType() {
		return endMsgType;
	}
}
