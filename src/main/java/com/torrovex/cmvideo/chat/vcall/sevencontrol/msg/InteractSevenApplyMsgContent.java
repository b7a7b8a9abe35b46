/*
 * Carries a call invitation and the guest's reply as a counted, persisted message tagged
 * app:interactsevenmsgcontent. encode and the byte[] constructor map the fields to and from UTF-8
 * JSON. writeToParcel and the Parcel constructor copy the same fields through a Parcel in one
 * fixed order, with the inherited common data after guestAgreed. guestAgreed holds the state of
 * the exchange, which the four is... predicates read back.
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
 * 私聊通道收发通话邀请
 */

@MessageTag(value = "app:interactsevenmsgcontent", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class InteractSevenApplyMsgContent extends BaseContent {

	private String roomId;
	private String hostUserId;
	private String hostNickName;
	private String hostHeadURL;
	private String guestUserId;
	/**
	 * Reply state as the predicates test it: -1 is a pending host invitation, 0 refused, 1 agreed
	 * and 2 cancelled by the host. Any other value matches none of them.
	 */
	private int guestAgreed = -1;

	private int roomType = 0;
	private int solutionId;

	private int index;

	/**
	 * Argument order differs from field order: index comes first, and roomType and solutionId come
	 * before the host fields, so call sites must follow this list.
	 */
	public InteractSevenApplyMsgContent(int index, String roomId, int roomType, int solutionId,String hostUserId, String hostNickName, String hostHeadURL, String guestUserId, int guestAgreed) {
		this.roomId = roomId;
		this.hostUserId = hostUserId;
		this.hostNickName = hostNickName;
		this.hostHeadURL = hostHeadURL;
		this.guestUserId = guestUserId;
		this.guestAgreed = guestAgreed;
		this.roomType = roomType;
		this.solutionId = solutionId;
		this.index = index;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	/**
	 * Decodes bytes made by encode. Missing keys get defaults: empty strings, guestAgreed -1 (an
	 * invitation), roomType, solutionId and index 0, and isPreviewing PREVIEW_CLOSE. If a
	 * JSONException is thrown, fields read before it keep their values and the rest keep their
	 * field initializers.
	 */
	public InteractSevenApplyMsgContent(byte[] data)
	{
		String jsonStr = null;
		try {
			jsonStr = new String(data, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}

		try
		{
			JSONObject jsonObj = new JSONObject(jsonStr);
			roomId = jsonObj.optString("roomId", "");
			hostUserId = jsonObj.optString("hostUserId", "");
			hostNickName = jsonObj.optString("hostNickName", "");
			hostHeadURL = jsonObj.optString("hostHeadURL", "");
			guestUserId = jsonObj.optString("guestUserId", "");
			guestAgreed = jsonObj.optInt("guestAgreed", -1);
			readCommonDataFromJson(jsonObj);
			roomType = jsonObj.optInt("roomType", 0);
			// The JSON key is solution, not solutionId, and encode writes the same key, so both
			// sides must change together.
			solutionId = jsonObj.optInt("solution", 0);
			isPreviewing = jsonObj.optString("isPreviewing", PREVIEW_CLOSE);
			index = jsonObj.optInt("index", 0);
		} catch (JSONException e) {
			String json = e.getMessage();
		}
	}

	/**
	 * Writes the JSON that the byte[] constructor reads. UTF-8 is always supported by Java, so the
	 * null return is not reached in practice.
	 */
	@Override
	public byte[] encode()
	{
		JSONObject jsonObj = new JSONObject();
		try
		{
			jsonObj.put("roomId", roomId);
			jsonObj.put("hostUserId", hostUserId);
			jsonObj.put("hostNickName", hostNickName);
			jsonObj.put("hostHeadURL", hostHeadURL);
			jsonObj.put("guestUserId", guestUserId);
			jsonObj.put("guestAgreed", guestAgreed);
			writeCommonDataToJson(jsonObj);
			jsonObj.put("roomType", roomType);
			jsonObj.put("solution", solutionId);
			jsonObj.put("isPreviewing",isPreviewing);
			jsonObj.put("index",index);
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
	 * Lets Android rebuild the message from a Parcel through the Parcel constructor.
	 */
	public static final Parcelable.Creator<InteractSevenApplyMsgContent> CREATOR = new Parcelable.Creator<InteractSevenApplyMsgContent>()
	{
		@Override
		public InteractSevenApplyMsgContent createFromParcel(Parcel source)
		{
			return new InteractSevenApplyMsgContent(source);
		}

		@Override
		public InteractSevenApplyMsgContent[] newArray(int size)
		{
			return new InteractSevenApplyMsgContent[size];
		}
	};

	@Override
	public double probabilityOfSend(int liveType) {
		return 1;
	}

	@Override
	public double probabilityOfShow(int liveType) {
		return 1;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Must mirror the Parcel constructor exactly: five strings, then guestAgreed, common data,
	 * roomType, solutionId, isPreviewing and index. Reordering, adding or dropping a value on one
	 * side only shifts every later read.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		ParcelUtils.writeToParcel(dest, roomId);
		ParcelUtils.writeToParcel(dest, hostUserId);
		ParcelUtils.writeToParcel(dest, hostNickName);
		ParcelUtils.writeToParcel(dest, hostHeadURL);
		ParcelUtils.writeToParcel(dest, guestUserId);
		ParcelUtils.writeToParcel(dest, guestAgreed);
		writeCommonDataToParcel(dest);
		ParcelUtils.writeToParcel(dest, roomType);
		ParcelUtils.writeToParcel(dest, solutionId);
		ParcelUtils.writeToParcel(dest, isPreviewing);
		ParcelUtils.writeToParcel(dest, index);
	}

	public InteractSevenApplyMsgContent(Parcel data)
	{
		roomId = ParcelUtils.readFromParcel(data);
		hostUserId = ParcelUtils.readFromParcel(data);
		hostNickName = ParcelUtils.readFromParcel(data);
		hostHeadURL = ParcelUtils.readFromParcel(data);
		guestUserId = ParcelUtils.readFromParcel(data);
		guestAgreed = ParcelUtils.readIntFromParcel(data);
		readCommonDataFromParcel(data);
		roomType = ParcelUtils.readIntFromParcel(data);
		solutionId = ParcelUtils.readIntFromParcel(data);
		isPreviewing = ParcelUtils.readFromParcel(data);
		index = ParcelUtils.readIntFromParcel(data);
	}

	public String getRoomId() {
		return roomId;
	}

	public String getHostUserId() {
		return hostUserId;
	}

	public String getHostNickName() {
		return hostNickName;
	}

	public String getHostHeadURL() {
		return hostHeadURL;
	}

	public String getGuestUserId() {
		return guestUserId;
	}

	/**
	 * Example: a reply built with guestAgreed 1 makes this true and the other three predicates
	 * false.
	 */
	public boolean isGuestAgreed() { return guestAgreed == 1; }

	public boolean isGuestRefused() { return guestAgreed == 0; }

	public boolean isHostInvitation() { return guestAgreed == -1; }

	public boolean isHostCancelled() { return guestAgreed == 2; }

	public int getRoomType(){ return roomType; }

	public int getSolutionId() { return solutionId; }

	/**
	 * String flags kept in isPreviewing and sent unchanged in both the JSON and the Parcel form.
	 */
	public static final String PREVIEW_OPEN = "1";
	public static final String PREVIEW_CLOSE = "0";

	private String isPreviewing = "0";

	public void setisPreviewing(String mpreview)
	{
		this.isPreviewing = mpreview;
	}

	public String getisPreviewing()
	{
		return isPreviewing;
	}
}
