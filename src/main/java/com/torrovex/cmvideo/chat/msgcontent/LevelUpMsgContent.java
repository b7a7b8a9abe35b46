/*
 * Carries a user level-up announcement: nickname, user id, new level, a level-right string and an
 * avatar. The five-argument constructor fills the fields through the setters, and encode() writes
 * them plus BaseContent's common data as UTF-8 JSON. The byte[] constructor parses that JSON back.
 * writeToParcel and the Parcel constructor, used via CREATOR, copy the same five values and then
 * the common data, in matching order. Unlike a constant probability, sending and showing here
 * depend on the count passed in.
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
 * 用户升级消息
 */

@MessageTag(value = "app:levelupmsgcontent", flag = 3)
public class LevelUpMsgContent extends BaseContent {

	private int level;
	private String nickName;
	private String uid;
	private String levelRight;
	private String avatar;

	@Override
	public byte[] encode() {
		JSONObject jsonObject = new JSONObject();
		try{
			jsonObject.put("nickName",nickName);
			jsonObject.put("uid",uid);
			jsonObject.put("level",level);
			jsonObject.put("levelRight",levelRight);
			jsonObject.put("avatar",avatar);
			writeCommonDataToJson(jsonObject);
		}catch (JSONException e){
			e.getMessage();
		}
		try {
			return jsonObject.toString().getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public double probabilityOfSend(int messageTimes) {
		if(messageTimes > 0){
			return 0.0;
		}
		return 1;
	}

	@Override
	public double probabilityOfShow(int messageTimes) {
		if(messageTimes > 0){
			return 0.0;
		}
		return 1;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Order is nickName, uid, level, levelRight, avatar, then common data, and the Parcel
		// constructor reads in exactly this sequence.
		ParcelUtils.writeToParcel(dest, nickName);
		ParcelUtils.writeToParcel(dest, uid);
		ParcelUtils.writeToParcel(dest, Integer.valueOf(level));
		ParcelUtils.writeToParcel(dest, levelRight);
		ParcelUtils.writeToParcel(dest, avatar);
		writeCommonDataToParcel(dest);
	}

	/**
	 * Reads through the setters in writeToParcel's order; a mismatch would shift every later
	 * value.
	 */
	public LevelUpMsgContent(Parcel in) {
		setNickName(ParcelUtils.readFromParcel(in));
		setUid(ParcelUtils.readFromParcel(in));
		setLevel(ParcelUtils.readIntFromParcel(in));
		setLevelRight(ParcelUtils.readFromParcel(in));
		setAvatar(ParcelUtils.readFromParcel(in));
		readCommonDataFromParcel(in);
	}

	public static final Parcelable.Creator<LevelUpMsgContent> CREATOR = new Parcelable.Creator()
	{
		public LevelUpMsgContent createFromParcel(Parcel source)
		{
			return new LevelUpMsgContent(source);
		}

		public LevelUpMsgContent[] newArray(int size)
		{
			return new LevelUpMsgContent[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	public LevelUpMsgContent(String name, String uid, int level, String levelRight, String avatar){
		setNickName(name);
		setUid(uid);
		setLevel(level);
		setLevelRight(levelRight);
		setAvatar(avatar);
	}

	public LevelUpMsgContent(byte[] data){
		String jsonStr = null;
		try {
			jsonStr = new String(data, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		try {
			JSONObject obj = new JSONObject(jsonStr);
			// getString throws when the key is absent, so a payload without nickName or uid skips
			// every later field, including the common data; the other fields use opt* defaults of
			// 0 or "".
			setNickName(obj.getString("nickName"));
			setUid(obj.getString("uid"));
			setLevel(obj.optInt("level"));
			setLevelRight(obj.optString("levelRight"));
			setAvatar(obj.optString("avatar"));
			readCommonDataFromJson(obj);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}


	public String getLevelRight() {
		return levelRight;
	}

	public void setLevelRight(String levelRight) {
		this.levelRight = levelRight;
	}


	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}


}
