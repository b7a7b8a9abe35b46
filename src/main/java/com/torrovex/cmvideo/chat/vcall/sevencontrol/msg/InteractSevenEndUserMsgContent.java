/*
 * Announces that one user, named by endUserId, has left the private channel, as a counted,
 * persisted message tagged app:interactsevenendusermsg. Both the JSON form (encode and the byte[]
 * constructor) and the Parcel form (writeToParcel and the Parcel constructor) carry the common
 * data, endUserId and endMsgType. In the Parcel, the common data comes first.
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

@MessageTag(value = "app:interactsevenendusermsg", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class InteractSevenEndUserMsgContent extends BaseContent {


	private String endUserId;
	/**
	 * The String constructor leaves this at 0, so a locally built message always sends 0. Only a
	 * decoded message can hold another value, and no getter exposes it.
	 */
	private int endMsgType = 0;
	public InteractSevenEndUserMsgContent(String endUserId) {
		this.endUserId = endUserId;
	}

	@Override
	public byte[] encode()
	{
		JSONObject jsonObj = new JSONObject();
		try
		{
			writeCommonDataToJson(jsonObj);
			jsonObj.put("endUserId", endUserId);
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
	 * Decodes bytes made by encode. A missing endUserId becomes an empty string.
	 */
	public InteractSevenEndUserMsgContent(byte[] data)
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
			endUserId = jsonObj.optString("endUserId", "");
			// optInt without a fallback yields 0 when the key is absent or not numeric.
			endMsgType = jsonObj.optInt("endMsgType");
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
	 * Order must match the Parcel constructor: common data, then endUserId, then endMsgType.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		writeCommonDataToParcel(dest);
		ParcelUtils.writeToParcel(dest, endUserId);
		ParcelUtils.writeToParcel(dest, endMsgType);
	}

	public static final Parcelable.Creator<InteractSevenEndUserMsgContent> CREATOR = new Parcelable.Creator<InteractSevenEndUserMsgContent>()
	{
		@Override
		public InteractSevenEndUserMsgContent createFromParcel(Parcel source)
		{
			return new InteractSevenEndUserMsgContent(source);
		}

		@Override
		public InteractSevenEndUserMsgContent[] newArray(int size)
		{
			return new InteractSevenEndUserMsgContent[size];
		}
	};

	public InteractSevenEndUserMsgContent(Parcel data)
	{
		readCommonDataFromParcel(data);
		endUserId = ParcelUtils.readFromParcel(data);
		endMsgType = ParcelUtils.readIntFromParcel(data);
	}

	public String getEndUserId() {
		return endUserId;
	}
}
