/*
 * Carries a live-stream statistics snapshot as an IM message content: pings, bitrate, packet loss,
 * chat room counts, heat values and an interaction scheme. It can be built from explicit values,
 * from a Parcel, or from UTF-8 JSON bytes. encode and writeToParcel produce the matching JSON and
 * Parcel forms, and the base class's common data sits at a fixed position in each. Show and send
 * probabilities are both fixed at 1. toDescString turns the snapshot into a one-line debug string,
 * stamping a local show time and a network reference time the first time it runs.
 */
package com.calvatra.immsgmodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.cm.common.util.NetTimeHelper;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(value = "app:livestatmsgcontent",
        flag = 16)
public class LiveStatMsgContent extends BaseContent
{

    private long mPingGoogle;
    private long mPingKSY;
    private long mPingWS;
    private long bitrate;
    private long vsp;
    private long vdp;
    private String verCode;
    /**
     * Sender-supplied timestamp, returned by getNtpTick; toDescString subtracts it from
     * firstUtcTick to get the delay.
     */
    private long utcTick;
	/**
	 * Reference time taken from NetTimeHelper on a toDescString call; it stays 0 until a positive
	 * value is obtained and is never carried in JSON or Parcel.
	 */
	private long firstUtcTick;
    private boolean mIsPoorStreaming;   // 是否为卡顿推流

    private String sUid = "";   // 包的来源 uid
	/**
	 * Filled on the first toDescString call and not serialized, so each decoded or unparceled copy
	 * stamps its own.
	 */
	private long showTime;   // 展示给自己看的时间
	private int appStatus = 0;

    private long mChatroomPraiseCount;
    private long mChatroomUserCount;
    private long mChatroomAnchorMoney;
    private int mChatroomHotLevel;
	/**
	 * Value written under the "interact" key; the value constructor zeroes certain schemes here.
	 */
	private int mInteractSolution;
	/**
	 * Unmodified scheme; -1 means unset, and getInteractSolution prefers this field whenever it is
	 * 0 or more.
	 */
	private int mInteractSolution2 = -1;
	private int mMinGiftGold;  // 送给 主播 最小礼物的价值
	private int mHotValue = -1;  // 观看热度
	private int suv = -1;	// 浏览数
	private long lossRate = 0;  // 丢包率
	private int heat;
	private String beamInfo;
	private int vtype;


    /**
     * The heat argument is ignored; both probabilities are always 1.
     */
    @Override
    public double probabilityOfShow(int heat)
    {
        return 1;
    }

    @Override
    public double probabilityOfSend(int heat)
    {
        return 1;
    }

    /**
     * Parameter order differs from field order, since user count comes before praise count, so
     * callers must match it exactly; showTime and firstUtcTick stay 0 here.
     */
    public LiveStatMsgContent(String uid,
                               long mPingGoogle,
                               long mPingKSY,
                               long mPingWS,
                               long bitrate,
                               long vsp,
                               long vdp,
                               String verCode,
                               long utcTick,
                               boolean bIsPour,
                               long chatroomUserCount,
                               long chatroomPraiseCount,
                               long anchorMoney,
                               int chatroomHotLevel,
							  int interactSolution,
							  int minGiftGold,
							  int hotValue,
                               int suv,
                               long lossRate,
                               int heat,
                               String beamInfo,
                               int vtype,
                               int appStatus)
    {
        this.sUid = uid;
        this.mPingGoogle = mPingGoogle;
        this.mPingKSY = mPingKSY;
        this.mPingWS = mPingWS;
        this.bitrate = bitrate;
        this.verCode = verCode;
        this.vsp = vsp;
        this.vdp = vdp;
        this.utcTick = utcTick;
        this.mIsPoorStreaming = bIsPour;
        this.mChatroomPraiseCount = chatroomPraiseCount;
        this.mChatroomUserCount = chatroomUserCount;
        this.mChatroomAnchorMoney = anchorMoney;
        this.mChatroomHotLevel = chatroomHotLevel;
		this.appStatus = appStatus;

		mInteractSolution = interactSolution;
		// Example: interactSolution 1024 leaves interact2 at 1024, while the check below sets
		// interact to 0; getInteractSolution still returns 1024 because interact2 is non-negative.
		mInteractSolution2 = interactSolution;

		// 这些方案值在 interact 字段中记为 0，原值保留在 interact2
		if (mInteractSolution == 16 || mInteractSolution == 64 || mInteractSolution == 128 || mInteractSolution == 1024 || mInteractSolution == 2048 || mInteractSolution == 512 * 1024)
		{
			mInteractSolution = 0;
		}

		mMinGiftGold = minGiftGold;
		mHotValue = hotValue;
        this.suv = suv;
        this.lossRate = lossRate;
        this.heat = heat;
        this.beamInfo = beamInfo;
        this.vtype = vtype;
    }

    /**
     * Reads in exactly the order writeToParcel writes, with the base common data right after the
     * hot level; reordering either side shifts every later value.
     */
    public LiveStatMsgContent(Parcel in)
    {
        this.sUid = ParcelUtils.readFromParcel(in);
        this.mPingGoogle = ParcelUtils.readLongFromParcel(in);
        this.mPingKSY = ParcelUtils.readLongFromParcel(in);
        this.mPingWS = ParcelUtils.readLongFromParcel(in);

        this.bitrate = ParcelUtils.readLongFromParcel(in);
        this.vsp = ParcelUtils.readLongFromParcel(in);
        this.vdp = ParcelUtils.readLongFromParcel(in);
        this.verCode = ParcelUtils.readFromParcel(in);

        this.utcTick = ParcelUtils.readLongFromParcel(in);
        // The poor-streaming flag travels as an int, and any nonzero value means true.
        this.mIsPoorStreaming = ParcelUtils.readIntFromParcel(in) != 0;

        this.mChatroomPraiseCount = ParcelUtils.readLongFromParcel(in);
        this.mChatroomUserCount = ParcelUtils.readLongFromParcel(in);
        this.mChatroomAnchorMoney = ParcelUtils.readLongFromParcel(in);
        this.mChatroomHotLevel = ParcelUtils.readIntFromParcel(in);
        readCommonDataFromParcel(in);
		mMinGiftGold = ParcelUtils.readIntFromParcel(in);
		mHotValue = ParcelUtils.readIntFromParcel(in);
        suv = ParcelUtils.readIntFromParcel(in);
		mInteractSolution = ParcelUtils.readIntFromParcel(in);
		mInteractSolution2 = ParcelUtils.readIntFromParcel(in);
        lossRate = ParcelUtils.readLongFromParcel(in);
        heat = ParcelUtils.readIntFromParcel(in);
        beamInfo = ParcelUtils.readFromParcel(in);
        vtype = ParcelUtils.readIntFromParcel(in);
        appStatus = ParcelUtils.readIntFromParcel(in);
    }

    /**
     * Decodes the JSON made by encode. Missing optional keys fall back to 0 for most numbers, -1
     * for hotValue and suv, 1 for vtype and "" for strings. uid is read with getString, so a
     * missing uid throws JSONException; it is caught, and every later field keeps its initial
     * value.
     */
    public LiveStatMsgContent(byte[] data)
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
            sUid = jsonObject.getString("uid");
            mPingGoogle = jsonObject.optLong("pinggoogle");
            mPingKSY = jsonObject.optLong("pingksy");
            mPingWS = jsonObject.optLong("pingws");
            bitrate = jsonObject.optLong("bitrate");
            vsp = jsonObject.optLong("vsp");
            vdp = jsonObject.optLong("vdp");
            verCode = jsonObject.optString("vercode");
            utcTick = jsonObject.optLong("utctick");
            mIsPoorStreaming = jsonObject.optInt("poorstreaming") != 0;
            mChatroomPraiseCount = jsonObject.optLong("prais");
            mChatroomUserCount = jsonObject.optLong("users");
            mChatroomAnchorMoney = jsonObject.optLong("money");
            mChatroomHotLevel = jsonObject.optInt("roomstate");
            readCommonDataFromJson(jsonObject);
			mMinGiftGold = jsonObject.optInt("minGiftGold", 0);
			mHotValue = jsonObject.optInt("hotValue", -1);
            suv = jsonObject.optInt("suv", -1);
			mInteractSolution = jsonObject.optInt("interact", 0);
			// A present, non-negative interact2 overrides interact and restores a scheme the
			// sender zeroed; when interact2 is absent (-1) it is copied from interact so both
			// agree. Example: {"interact":0,"interact2":1024} yields 1024 for both, and
			// {"interact":5} yields 5 for both.
			mInteractSolution2 = jsonObject.optInt("interact2", -1);
			if (mInteractSolution2 >= 0)
			{
				mInteractSolution = mInteractSolution2;
			}
			else
			{
				mInteractSolution2 = mInteractSolution;
			}

            lossRate = jsonObject.optLong("lossrate");
            heat = jsonObject.optInt("heat", 0);
            beamInfo = jsonObject.optString("beaminfo");
            vtype = jsonObject.optInt("vtype", 1);

            appStatus = jsonObject.optInt("appStatus",0);

        }
        catch (JSONException e)
        {
            e.getMessage();
        }

    }

    // 返回 byte Array。
    @Override
    public byte[] encode()
    {
        // Uses the same keys the byte[] constructor reads, and writes both interact values so the
        // unmodified scheme survives the round trip.
        JSONObject jsonObject = new JSONObject();
        try
        {
            jsonObject.put("pinggoogle", mPingGoogle);
            jsonObject.put("pingksy", mPingKSY);
            jsonObject.put("pingws", mPingWS);
            jsonObject.put("bitrate", bitrate);
            jsonObject.put("uid", sUid);
            jsonObject.put("vsp", vsp);
            jsonObject.put("vdp", vdp);
            jsonObject.put("vercode", verCode);
            jsonObject.put("utctick", utcTick);
            // The boolean goes out as 1 or 0, which matches the optInt != 0 check on decode.
            jsonObject.put("poorstreaming", mIsPoorStreaming ? 1 : 0);
            jsonObject.put("prais", mChatroomPraiseCount);
            jsonObject.put("users", mChatroomUserCount);
            jsonObject.put("money", mChatroomAnchorMoney);
            jsonObject.put("roomstate", mChatroomHotLevel);
            writeCommonDataToJson(jsonObject);
			jsonObject.put("minGiftGold", mMinGiftGold);
			jsonObject.put("hotValue", mHotValue);
            jsonObject.put("suv", suv);

			jsonObject.put("interact", mInteractSolution);

			jsonObject.put("interact2", mInteractSolution2);

            jsonObject.put("lossrate", lossRate);

            jsonObject.put("heat", heat);

            jsonObject.put("beaminfo", beamInfo);

            jsonObject.put("vtype", vtype);

            jsonObject.put("appStatus", appStatus);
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
     * Must stay in step with the Parcel constructor's read order; showTime and firstUtcTick are
     * not written, so a parceled copy restarts them at 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        ParcelUtils.writeToParcel(dest, sUid);

        ParcelUtils.writeToParcel(dest, mPingGoogle);
        ParcelUtils.writeToParcel(dest, mPingKSY);
        ParcelUtils.writeToParcel(dest, mPingWS);

        ParcelUtils.writeToParcel(dest, bitrate);
        ParcelUtils.writeToParcel(dest, vsp);
        ParcelUtils.writeToParcel(dest, vdp);

        ParcelUtils.writeToParcel(dest, verCode);
        ParcelUtils.writeToParcel(dest, utcTick);

        ParcelUtils.writeToParcel(dest, mIsPoorStreaming ? 1 : 0);

        ParcelUtils.writeToParcel(dest, mChatroomPraiseCount);
        ParcelUtils.writeToParcel(dest, mChatroomUserCount);
        ParcelUtils.writeToParcel(dest, mChatroomAnchorMoney);
        ParcelUtils.writeToParcel(dest, mChatroomHotLevel);
        // Common data goes between the hot level and minGiftGold, the same slot the Parcel
        // constructor reads it from.
        writeCommonDataToParcel(dest);
		ParcelUtils.writeToParcel(dest, mMinGiftGold);
		ParcelUtils.writeToParcel(dest, mHotValue);
        ParcelUtils.writeToParcel(dest, suv);

		ParcelUtils.writeToParcel(dest, mInteractSolution);
		ParcelUtils.writeToParcel(dest, mInteractSolution2);

        ParcelUtils.writeToParcel(dest, lossRate);
        ParcelUtils.writeToParcel(dest, heat);

        ParcelUtils.writeToParcel(dest, beamInfo);

        ParcelUtils.writeToParcel(dest, vtype);
        ParcelUtils.writeToParcel(dest, appStatus);
    }


    public long getNtpTick()
    {
        return utcTick;
    }

    public boolean isPoorStreaming()
    {
        return mIsPoorStreaming;
    }


    public long getChatroomPraiseCount()
    {
        return mChatroomPraiseCount;
    }

    public long getChatroomUserCount()
    {
        return mChatroomUserCount;
    }

    public long getChatroomAnchorMoney()
    {
        return mChatroomAnchorMoney;
    }

    public int getChatroomHotLevel()
    {
        return mChatroomHotLevel;
    }

	/**
	 * A scheme zeroed for the interact key is still reported; interact is used only when interact2
	 * is negative.
	 */
	public int getInteractSolution()
	{
		if (mInteractSolution2 >= 0)
		{
			return mInteractSolution2;
		}
		return mInteractSolution;
	}

	public int getMinGiftGold()
	{
		return mMinGiftGold;
	}

    /**
     * Rebuilds instances through the Parcel constructor.
     */
    public static final Parcelable.Creator<LiveStatMsgContent> CREATOR =
            new Parcelable.Creator<LiveStatMsgContent>()
            {

                @Override
                public LiveStatMsgContent createFromParcel(Parcel source)
                {
                    return new LiveStatMsgContent(source);
                }

                @Override
                public LiveStatMsgContent[] newArray(int size)
                {
                    return new LiveStatMsgContent[size];
                }
            };

    @Override
    public int describeContents()
    {
        return 0;
    }

    public String getUid()
    {
        return sUid;
    }

	public int getHotValue() {
		return mHotValue;
	}
	public void setHotValue(int hotValue) {
		this.mHotValue = hotValue;
	}

	public int getSuv() {
		return suv;
	}
	public void setSuv(int suv) {
		this.suv = suv;
	}

    public long getLossRate() {
        return lossRate;
    }

    public void setLossRate(long lossRate) {
        this.lossRate = lossRate;
    }

    public int getHeat() {
        return heat;
    }

    public void setHeat(int heat) {
        this.heat = heat;
    }

    public String getBeamInfo() {
        return beamInfo;
    }

    public int getVtype() {
        return vtype;
    }

    /**
     * Builds a dash-separated debug line. The first call fixes showTime to the local clock and
     * later calls keep it, so the mm:ss shown is when the stats were first described.
     */
    public String toDescString()
    {
		if (showTime == 0)
		{
            showTime = System.currentTimeMillis();
		}

		String sDelay = "";
		// Both branches compute the same delay: firstUtcTick minus utcTick, for example 1000500
		// and 1000000 give "500", and it stays empty when utcTick is 0 or less. If the helper
		// returns 0 or less, firstUtcTick stays 0, the delay comes out as -utcTick, and the fetch
		// is tried again on the next call.
		if (firstUtcTick == 0)
        {
            long ntpOffset = NetTimeHelper.currentTime();
            if (ntpOffset > 0)
            {
                firstUtcTick = ntpOffset;
            }

            if (utcTick > 0)
            {
				sDelay = sDelay + (firstUtcTick - utcTick);
            }
        }
        else
		{
			if (utcTick > 0)
			{
				sDelay = sDelay + (firstUtcTick - utcTick);
			}
		}

		// The pattern holds only minutes and seconds, so times exactly an hour apart print the
		// same.
		SimpleDateFormat formatter = new SimpleDateFormat("mm:ss");

		String showTimeText = formatter.format(new Date(showTime)).toString();

        // Interact comes from getInteractSolution, so the line shows the unmodified scheme.
        return verCode + "-pg:" + mPingGoogle + "-pksy:" + mPingKSY + "-pws:" + mPingWS + "-br:" + bitrate + "KB/s-vsp:" + vsp + "-vdp:" + vdp + "-time:" + showTimeText + "-delay:" + sDelay + "-poor:" + mIsPoorStreaming + "-prais:" + mChatroomPraiseCount + "-users:" + mChatroomUserCount + "-money:" +
                mChatroomAnchorMoney + "-hot:" + mChatroomHotLevel + "-interact:" + getInteractSolution() + "-gift:" + mMinGiftGold + "-heat:" + heat + "-appStatus:" + appStatus +
                "-hotValue:" + mHotValue + "-suv:" + suv + "-lossRate:" + lossRate + "-vtype:" + vtype + "-beamInfo:" + beamInfo;
    }

	public int getAppStatus() { return appStatus; }

}
