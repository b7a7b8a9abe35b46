/*
 * Announces that the guest has accepted and their video is merged into the stream. It carries the
 * guest's profile and the position and size of the guest's window as a counted, persisted message.
 * The SevenVcallData constructor fills it from live call state, the field-wise constructor from
 * explicit values, and the no-argument one gives empty strings and zeros. encode and the byte[]
 * constructor map the fields to and from UTF-8 JSON, and writeToParcel and the Parcel constructor
 * copy them through a Parcel. The inherited common data goes after all the class's own fields in
 * both forms.
 */
package com.torrovex.cmvideo.chat.vcall.sevencontrol.msg;

import android.os.Parcel;
import android.os.Parcelable;

import com.torrovex.cmvideo.chat.vcall.sevencontrol.SevenVcallData;
import com.calvatra.immsgmodel.BaseContent;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开始私聊通道消息，已经同意，视频流合并
 */

@MessageTag(value = "app:interactninesuccesscontent", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class InteractSevenSuccessMsgContent extends BaseContent {

	private String uid;
	private String nickName;
	private String faceUrl;
	private int level;
	private int contribution;
	private int verify_type;
	private int currentExp;
	private double interviewx;
	private double interviewy;
	private double interviewwidth;
	private double interviewheight;
	/**
	 * The SevenVcallData constructor sets these to 368 by 640. Decoding JSON without these keys
	 * gives 0.0 for both.
	 */
	private double streamwidth;
	private double streamheight;
	private int index;
	private int cameraopen; //0是摄像头关闭 1是摄像头打开
	/**
	 * Every constructor leaves mute and isBroadcaster at 0. Other values arrive only through
	 * decoding or a Parcel.
	 */
	private int mute;
	private int isBroadcaster; //0是听众 1是broadcaster
	
	/**
	 * Copies the guest from data.vCallUser. level, contribution and verifyType are text parsed
	 * with Integer.parseInt, which throws NumberFormatException on null or non-numeric text such
	 * as "", so the call state must hold decimal digits there. currentExp is narrowed with an int
	 * cast.
	 */
	public InteractSevenSuccessMsgContent(SevenVcallData data) {
		uid = data.vCallUser.uid;
		nickName  = data.vCallUser.nickname;
		faceUrl  = data.vCallUser.face;
		level = Integer.parseInt(data.vCallUser.level);
		contribution  = Integer.parseInt(data.vCallUser.contribution);
		verify_type  = Integer.parseInt(data.vCallUser.verifyType);
		currentExp  = (int)data.vCallUser.currentExp;
		interviewx  = data.interviewX;
		interviewy  = data.interviewY;
		interviewwidth = data.interviewWidth;
		interviewheight = data.interviewHeight;
		streamwidth = 368;
		streamheight = 640;
		index = data.position;
		// Inverts the flag to match the field's 0 closed / 1 open meaning: cameraClosed true gives
		// cameraopen 0, and false gives 1.
		cameraopen = data.cameraClosed ? 0 : 1;
		mute = 0;
		isBroadcaster = 0;
	}

	/**
	 * Leaves every numeric field at 0, including streamwidth, streamheight and level.
	 */
	public InteractSevenSuccessMsgContent() {
		uid = "";
		nickName  = "";
		faceUrl  = "";
	}

	/**
	 * The last parameter sets cameraopen as 0 or 1. mute and isBroadcaster are not parameters and
	 * are fixed at 0.
	 */
	public InteractSevenSuccessMsgContent(String uid, String nickName,
			String faceUrl, int level, int contribution, int verify_type, int currentExp,
			double interviewx, double interviewy, double interviewwidth, double interviewheight,
			double streamwidth, double streamheight, int index, int cameraopen) {
		this.uid = uid;
		this.nickName = nickName;
		this.faceUrl = faceUrl;
		this.level = level;
		this.contribution = contribution;
		this.verify_type = verify_type;
		this.currentExp = currentExp;
		this.interviewx = interviewx;
		this.interviewy = interviewy;
		this.interviewwidth = interviewwidth;
		this.interviewheight = interviewheight;
		this.streamwidth = streamwidth;
		this.streamheight = streamheight;
		this.index = index;
		this.cameraopen = cameraopen;
		this.mute = 0;
		this.isBroadcaster = 0;
	}
	
	/**
	 * Doubles go out as JSON numbers, and the common data is added after the class's own keys. The
	 * UTF-8 conversion cannot fail in practice, so the null return is not reached.
	 */
	@Override
	public byte[] encode() {
		JSONObject jsonObj = new JSONObject();
		try
		{
			jsonObj.put("uid", uid);
			jsonObj.put("nickName", nickName);
			jsonObj.put("faceUrl", faceUrl);
			jsonObj.put("level", level);
			jsonObj.put("contribution", contribution);
			jsonObj.put("verify_type", verify_type);
			jsonObj.put("currentExp", currentExp);
			jsonObj.put("interviewx", interviewx);
			jsonObj.put("interviewy", interviewy);
			jsonObj.put("interviewwidth", interviewwidth);
			jsonObj.put("interviewheight", interviewheight);
			jsonObj.put("streamwidth", streamwidth);
			jsonObj.put("streamheight", streamheight);
			jsonObj.put("index", index);
			jsonObj.put("cameraopen", cameraopen);
			jsonObj.put("mute", mute);
			jsonObj.put("isBroadcaster", isBroadcaster);
			writeCommonDataToJson(jsonObj);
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
	  * Defaults for absent keys are empty strings, level 1 and 0 for every other number. If the
	  * text is not a JSON object, the JSONException is caught before any field is set, so uid,
	  * nickName and faceUrl stay null and the numbers stay 0.
	  */
	 public InteractSevenSuccessMsgContent(byte[] data)
	{
		String jsonStr = null;
		try {
			jsonStr = new String(data, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}

		try
		{
			JSONObject jsonObj = new JSONObject(jsonStr);
			uid = jsonObj.optString("uid", "");
			nickName = jsonObj.optString("nickName", "");
			faceUrl = jsonObj.optString("faceUrl", "");
			level = jsonObj.optInt("level", 1);
			contribution = jsonObj.optInt("contribution", 0);
			verify_type = jsonObj.optInt("verify_type", 0);
			currentExp = jsonObj.optInt("currentExp", 0);
			interviewx = jsonObj.optDouble("interviewx", 0.0);
			interviewy = jsonObj.optDouble("interviewy", 0.0);
			interviewwidth = jsonObj.optDouble("interviewwidth", 0.0);
			interviewheight = jsonObj.optDouble("interviewheight", 0.0);
			streamwidth = jsonObj.optDouble("streamwidth", 0.0);
			streamheight = jsonObj.optDouble("streamheight", 0.0);
			index = jsonObj.optInt("index", 0);
			cameraopen = jsonObj.optInt("cameraopen", 0);
			mute = jsonObj.optInt("mute", 0);
			isBroadcaster = jsonObj.optInt("isBroadcaster", 0);
			readCommonDataFromJson(jsonObj);
		} catch (JSONException e) {
			String json = e.getMessage();
		}
	}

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
	 * Must mirror the Parcel constructor value for value: three strings, four ints, six doubles
	 * read back with readDoubleFromParcel, four more ints, and the common data last. Any mismatch
	 * misreads every later value.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		ParcelUtils.writeToParcel(dest, uid);
		ParcelUtils.writeToParcel(dest, nickName);
		ParcelUtils.writeToParcel(dest, faceUrl);
		ParcelUtils.writeToParcel(dest, level);
		ParcelUtils.writeToParcel(dest, contribution);
		ParcelUtils.writeToParcel(dest, verify_type);
		ParcelUtils.writeToParcel(dest, currentExp);
		ParcelUtils.writeToParcel(dest, interviewx);
		ParcelUtils.writeToParcel(dest, interviewy);
		ParcelUtils.writeToParcel(dest, interviewwidth);
		ParcelUtils.writeToParcel(dest, interviewheight);
		ParcelUtils.writeToParcel(dest, streamwidth);
		ParcelUtils.writeToParcel(dest, streamheight);
		ParcelUtils.writeToParcel(dest, index);
		ParcelUtils.writeToParcel(dest, cameraopen);
		ParcelUtils.writeToParcel(dest, mute);
		ParcelUtils.writeToParcel(dest, isBroadcaster);
		writeCommonDataToParcel(dest);
	}

	/**
	 * Lets Android rebuild the message from a Parcel through the Parcel constructor.
	 */
	public static final Parcelable.Creator<InteractSevenSuccessMsgContent> CREATOR = new Parcelable.Creator<InteractSevenSuccessMsgContent>()
	{
		@Override
		public InteractSevenSuccessMsgContent createFromParcel(Parcel source)
		{
			return new InteractSevenSuccessMsgContent(source);
		}

		@Override
		public InteractSevenSuccessMsgContent[] newArray(int size)
		{
			return new InteractSevenSuccessMsgContent[size];
		}
	};
	
	public InteractSevenSuccessMsgContent(Parcel data)
	{
		uid = ParcelUtils.readFromParcel(data);
		nickName = ParcelUtils.readFromParcel(data);
		faceUrl = ParcelUtils.readFromParcel(data);
		level = ParcelUtils.readIntFromParcel(data);
		contribution = ParcelUtils.readIntFromParcel(data);
		verify_type = ParcelUtils.readIntFromParcel(data);
		currentExp = ParcelUtils.readIntFromParcel(data);
		interviewx = ParcelUtils.readDoubleFromParcel(data);
		interviewy = ParcelUtils.readDoubleFromParcel(data);
		interviewwidth = ParcelUtils.readDoubleFromParcel(data);
		interviewheight = ParcelUtils.readDoubleFromParcel(data);
		streamwidth = ParcelUtils.readDoubleFromParcel(data);
		streamheight = ParcelUtils.readDoubleFromParcel(data);
		index = ParcelUtils.readIntFromParcel(data);
		cameraopen = ParcelUtils.readIntFromParcel(data);
		mute = ParcelUtils.readIntFromParcel(data);
		isBroadcaster = ParcelUtils.readIntFromParcel(data);
		readCommonDataFromParcel(data);
	}

	public String getUid() {
		return uid;
	}
	public String getNickName() {
		return nickName;
	}
	public String getFaceUrl() {
		return faceUrl;
	}
	public int getLevel() {
		return level;
	}
	public int getContribution() {
		return contribution;
	}
	public int getVerifyType() { return verify_type;}
	public int getCurrentExp() { return currentExp;}
	public double getInterviewX() {
		return interviewx;
	}
	public double getInterviewY() {
		return interviewy;
	}
	public double getInterviewWidth() {
		return interviewwidth;
	}
	public double getInterviewHeight() {
		return interviewheight;
	}
	public double getStreamWidth() {
		return streamwidth;
	}
	public double getStreamHeight() {
		return streamheight;
	}
	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getCameraopen()
	{
		return cameraopen;
	}
	/**
	 * Takes 0 for closed or 1 for open. encode and writeToParcel send the value unchanged.
	 */
	public void setCameraopen(int openOrClose)
	{
		this.cameraopen = openOrClose;
	}
}
