/*
 * Carries a chat-room message that holds a star's id, name and logo plus an anchor rank and a rank
 * total. The message exists in three forms: JSON bytes built by encode and read back by the
 * byte-array constructor, a Parcel written by writeToParcel and rebuilt through CREATOR and the
 * Parcel constructor, and plain fields set by the five-argument constructor. Each encoding path
 * handles the inherited common data after the class's own fields. Both probability methods return
 * 1 for any listener count.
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

@MessageTag(value = "app:planetstarrefreshmsgcontent", flag = 3)
public class PlanetStarRefreshMsgContent extends BaseContent {
	
	private int anchorRank;
	private int rankTotal;
	private String starId;
	private String starName;
	private String starLogo;

	/**
	 * Rebuilds an instance from a Parcel by delegating to the Parcel constructor; newArray only
	 * sizes an array whose slots start as null.
	 */
	public static final Creator<PlanetStarRefreshMsgContent> CREATOR = new Creator() {
		public PlanetStarRefreshMsgContent createFromParcel(Parcel source) {
			return new PlanetStarRefreshMsgContent(source);
		}

		public PlanetStarRefreshMsgContent[] newArray(int size) {
			return new PlanetStarRefreshMsgContent[size];
		}
	};

    public PlanetStarRefreshMsgContent() {
    }

	public byte[] encode() {
		JSONObject jsonObj = new JSONObject();

		try {
			jsonObj.put("anchorRank", this.anchorRank);
			// The rank total is written under "anchorTotal"; the byte constructor reads that key
			// when "rankTotal" is absent.
			jsonObj.put("anchorTotal", this.rankTotal);
			jsonObj.put("starId", this.starId);
			jsonObj.put("starName", this.starName);
			jsonObj.put("starLogo", this.starLogo);
			writeCommonDataToJson(jsonObj);
		} catch (JSONException e) {
			e.getMessage();
		}

		try {
			// The JSON text is built from whatever keys were put before any JSONException, then
			// turned into UTF-8 bytes.
			return jsonObj.toString().getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
	}

	public PlanetStarRefreshMsgContent(byte[] data) {
		String jsonStr = null;
		try {
			jsonStr = new String(data, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
		}

		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			this.anchorRank = jsonObj.optInt("anchorRank");
			// Prefers "rankTotal" and falls back to "anchorTotal". For example, {"anchorTotal":50}
			// gives 50, {"rankTotal":7,"anchorTotal":50} gives 7, and a payload with neither key
			// gives optInt's 0.
			this.rankTotal = jsonObj.has("rankTotal") ? jsonObj.optInt("rankTotal") : jsonObj.optInt("anchorTotal");
			// optString yields "" for a missing key, so a payload without starId decodes to ""
			// rather than null.
			this.starId = jsonObj.optString("starId");
			this.starName = jsonObj.optString("starName");
			this.starLogo = jsonObj.optString("starLogo");
			readCommonDataFromJson(jsonObj);
		} catch (JSONException e) {
			e.getMessage();
		}

	}

	/**
	 * Fields are written in the order rank, total, id, name, logo, then common data, which is
	 * exactly the order the Parcel constructor reads them back. Reordering one side without the
	 * other shifts every later field.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		ParcelUtils.writeToParcel(dest, Integer.valueOf(this.anchorRank));
		ParcelUtils.writeToParcel(dest, Integer.valueOf(this.rankTotal));
		ParcelUtils.writeToParcel(dest, this.starId);
		ParcelUtils.writeToParcel(dest, this.starName);
		ParcelUtils.writeToParcel(dest, this.starLogo);
		writeCommonDataToParcel(dest);
	}

	public PlanetStarRefreshMsgContent(Parcel in) {
		this.anchorRank = ParcelUtils.readIntFromParcel(in);
		this.rankTotal = ParcelUtils.readIntFromParcel(in);
		this.starId = ParcelUtils.readFromParcel(in);
		this.starName = ParcelUtils.readFromParcel(in);
		this.starLogo = ParcelUtils.readFromParcel(in);
		readCommonDataFromParcel(in);
	}

	/**
	 * Sets only the class's own fields; the common data is filled only when decoding from bytes or
	 * a Parcel.
	 */
	public PlanetStarRefreshMsgContent(int anchorRank, int rankTotal, String starId, String starName, String starLogo) {
		this.anchorRank = anchorRank;
		this.rankTotal = rankTotal;
		this.starId = starId;
		this.starName = starName;
		this.starLogo = starLogo;
	}
	
	public int getAnchorRank() {
		return anchorRank;
	}

	public String getStarId() {
		return starId;
	}

	public String getStarName() {
		return starName;
	}

	public String getStarLogo() {
		return starLogo;
	}
	
	public int getRankTotal() {
		return rankTotal;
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
