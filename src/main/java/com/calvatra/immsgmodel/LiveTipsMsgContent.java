/*
 * Carries a live-room tip with display text, a tip type, a reward type and a reward icon source,
 * plus the base class's common data. It round-trips through UTF-8 JSON (encode and the byte[]
 * constructor) and through a Parcel (writeToParcel and the Parcel constructor); each pair uses the
 * same keys or the same order. Show and send probabilities are 1 only when heat is 0 or below.
 */
package com.calvatra.immsgmodel;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(value = "app:livetipscontent",
			flag = 3)
public class LiveTipsMsgContent extends BaseContent
{
	private String text;  // 显示文字
	private int type; // TIPS类型
	private int rewardType; // 1 金币，2 银币， 3 铜币
	private String rewardTypeSrc; // 金币，银币， 铜币原始图 icon
	public static final int REWARD_GOLD = 1;
	public static final int REWARD_SILVER = 2;
	public static final int REWARD_COPPER = 3;


	@Override
	public byte[] encode()
	{
		JSONObject jsonObject = new JSONObject();
		try
		{
			// Keys must match the byte[] constructor: reward_type is snake case but rewardTypeSrc
			// is camel case. A null text or rewardTypeSrc removes that key from the JSONObject,
			// and decoding then yields "" through optString.
			jsonObject.put("text", text);
			jsonObject.put("type", type);
			jsonObject.put("reward_type", rewardType);
			jsonObject.put("rewardTypeSrc", rewardTypeSrc);
			writeCommonDataToJson(jsonObject);
		}
		catch (JSONException e)
		{
			e.getMessage();
		}

		String jsonStr = jsonObject.toString();
		try
		{
			return jsonStr.getBytes("UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Example: heat 3 returns 0, while heat 0 or -1 returns 1; probabilityOfShow applies the same
	 * rule.
	 */
	@Override
	public double probabilityOfSend(int heat)
	{
		if (heat > 0)
		{
			return 0;
		}
		return 1;
	}

	/**
	 * Missing keys decode as 0 or ""; text that is not valid JSON is caught, and every field keeps
	 * its unset value.
	 */
	public LiveTipsMsgContent(byte[] data)
	{
		String jsonStr = null;
		try
		{
			jsonStr = new String(data, "UTF-8");
		}
		catch (UnsupportedEncodingException e1)
		{
			e1.printStackTrace();
		}

		try
		{
			JSONObject jsonObject = new JSONObject(jsonStr);
			setText(jsonObject.optString("text"));
			setType(jsonObject.optInt("type"));
			setRewardType(jsonObject.optInt("reward_type"));
			setRewardTypeSrc(jsonObject.optString("rewardTypeSrc"));
			readCommonDataFromJson(jsonObject);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public double probabilityOfShow(int heat)
	{
		if (heat > 0)
		{
			return 0;
		}
		return 1;
	}

	/**
	 * The order must match the Parcel constructor, with the common data last.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		ParcelUtils.writeToParcel(dest, text);
		ParcelUtils.writeToParcel(dest, type);
		ParcelUtils.writeToParcel(dest, rewardType);
		ParcelUtils.writeToParcel(dest, rewardTypeSrc);
		writeCommonDataToParcel(dest);
	}

	public LiveTipsMsgContent(Parcel in)
	{
		setText(ParcelUtils.readFromParcel(in));
		setType(ParcelUtils.readIntFromParcel(in));
		setRewardType(ParcelUtils.readIntFromParcel(in));
		setRewardTypeSrc(ParcelUtils.readFromParcel(in));
		readCommonDataFromParcel(in);
	}

	public LiveTipsMsgContent()
	{

	}

	/**
	 * rewardTypeSrc stays null with this constructor.
	 */
	public LiveTipsMsgContent(String text, int type, int rewardType)
	{
		this.text = text;
		this.type = type;
		this.rewardType = rewardType;
	}

	public String getText()
	{
		return text;
	}

	public void setText(String text)
	{
		this.text = text;
	}

	public int getType()
	{
		return type;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	public int getRewardType()
	{
		return rewardType;
	}

	public void setRewardType(int rewardType)
	{
		this.rewardType = rewardType;
	}

	public String getRewardTypeSrc()
	{
		return rewardTypeSrc;
	}

	public void setRewardTypeSrc(String rewardTypeSrc)
	{
		this.rewardTypeSrc = rewardTypeSrc;
	}

	/**
	 * True only for the three reward constants 1, 2 and 3.
	 */
	public boolean isRewardValid()
	{
		return (rewardType == REWARD_GOLD || rewardType == REWARD_SILVER || rewardType == REWARD_COPPER);
	}

	/**
	 * Accepts tip types 1 through 6; any other value, including the 0 a missing key decodes to, is
	 * invalid.
	 */
	public boolean isTypeValid()
	{
		return (type == 1 || type == 2 || type == 3 || type == 4 || type == 5 || type == 6);
	}

	@Override
	public String toString()
	{
		return "type = " + type + " reward_type = " + rewardType + " content = " + text;
	}

	public static final Parcelable.Creator<LiveTipsMsgContent> CREATOR =
			new Parcelable.Creator<LiveTipsMsgContent>()
			{

				@Override
				public LiveTipsMsgContent createFromParcel(Parcel source)
				{
					return new LiveTipsMsgContent(source);
				}

				@Override
				public LiveTipsMsgContent[] newArray(int size)
				{
					return new LiveTipsMsgContent[size];
				}
			};

	@Override
	public int describeContents()
	{
		return 0;
	}
}
