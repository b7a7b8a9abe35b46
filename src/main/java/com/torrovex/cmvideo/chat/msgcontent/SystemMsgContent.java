/*
 * Carries a system chat message: text, a live id, a user id, a display position given by one of
 * the three SYSMSG_SHOW constants, an isWork integer, a message type, a jump video id and
 * leaderboard details, plus BaseContent common data. encode builds a JSON object whose ext member
 * holds the leaderboard JSON with ext_type added. The byte[] constructor reads those keys back and
 * also reads discarded and jump_vid. The Parcel constructor mirrors writeToParcel field by field,
 * and the getters for text and ids substitute empty strings for null. Both probabilities are
 * always 1.
 */
package com.torrovex.cmvideo.chat.msgcontent;

import android.os.Parcel;
import android.os.Parcelable;

import com.torrovex.cmvideo.chat.leaderboard.LeaderBoardInfo;
import com.calvatra.immsgmodel.BaseContent;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(value = "app:systemmsgcontent", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class SystemMsgContent extends BaseContent {

    public static final int SYSMSG_SHOW_TOP = 0;
    public static final int SYSMSG_SHOW_BOTH = 1;
    public static final int SYSMSG_SHOW_MSG = 2;

    private String mMessage;
    private String mLiveId;
    private String mUserId;
    /**
     * Defaults to SYSMSG_SHOW_TOP, which is the value the three-argument constructor keeps.
     */
    private int    showSeat = SYSMSG_SHOW_TOP;
    private int    isWork = 0;
    private int msgType;
    private String jumpVid;

    /**
     * Starts as an empty instance, so a payload decoded without ext still has a non-null
     * leaderboard object.
     */
    private LeaderBoardInfo leaderBoardInfo = new LeaderBoardInfo();

    public SystemMsgContent(Parcel src) {
        mMessage = ParcelUtils.readFromParcel(src);
        mLiveId = ParcelUtils.readFromParcel(src);
        mUserId = ParcelUtils.readFromParcel(src);
        showSeat = ParcelUtils.readIntFromParcel(src);
        isWork = ParcelUtils.readIntFromParcel(src);
        msgType = ParcelUtils.readIntFromParcel(src);
        // The leaderboard object is read as a LeaderBoardInfo between msgType and jumpVid, exactly
        // where writeToParcel places it.
        leaderBoardInfo = ParcelUtils.readFromParcel(src, LeaderBoardInfo.class);
        jumpVid = ParcelUtils.readFromParcel(src);
        readCommonDataFromParcel(src);
    }

    /**
     * Shows in the message area only (SYSMSG_SHOW_MSG), with empty live and user ids.
     */
    public SystemMsgContent(String message) {
        super();

        mMessage = message;
        mLiveId = "";
        mUserId = "";
        showSeat = SYSMSG_SHOW_MSG;
    }

    public SystemMsgContent(String message, int showSeat) {
        super();

        mMessage = message;
        this.showSeat = showSeat;
        mLiveId = "";
        mUserId = "";
    }

    /**
     * showSeat stays at its SYSMSG_SHOW_TOP default.
     */
    public SystemMsgContent(String message, String liveId, String userId) {
        super();

        mMessage = message;
        mLiveId = liveId;
        mUserId = userId;
    }

    public SystemMsgContent(byte[] data) {
        String jsonStr = null;

        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        try {
            JSONObject obj = new JSONObject(jsonStr);
            mMessage = obj.optString("msg", "");
            mLiveId = obj.optString("vid", "");
            mUserId = obj.optString("uid", "");
            // A missing showSeat gives 0, the same as SYSMSG_SHOW_TOP, and missing string keys
            // give empty strings rather than null.
            showSeat = obj.optInt("showSeat", 0);
            isWork = obj.optInt("discarded", 0);
            jumpVid = obj.optString("jump_vid", "");
            JSONObject extObj = obj.optJSONObject("ext");
            // Without ext, msgType stays 0 and leaderBoardInfo keeps the instance made by the
            // field initializer.
            if (extObj != null) {
                msgType = extObj.optInt("ext_type");
                leaderBoardInfo = new LeaderBoardInfo();
                leaderBoardInfo.anchorId = extObj.optString("anchor_id");
                leaderBoardInfo.rankType = extObj.optInt("pos_type");
                leaderBoardInfo.rankLeftTime = extObj.optInt("first_surplus_time");
                leaderBoardInfo.boxLeftTime = extObj.optInt("countdown");
                leaderBoardInfo.homePosition = extObj.optInt("position");
                // The five mapped fields are assigned first, and fromJson then receives the whole
                // ext object as text.
                leaderBoardInfo.fromJson(extObj.toString());
            }

            readCommonDataFromJson(obj);
        } catch (JSONException e) {
            e.getMessage();
        }
    }

    @Override
    public byte[] encode() {
        JSONObject obj = new JSONObject();

        try {
            // The getters replace null with an empty string, so these three keys are always
            // present in the payload.
            obj.put("msg", getMessage());
            obj.put("vid", getLiveId());
            obj.put("uid", getUserId());
            obj.put("showSeat", getShowSeat());
            if (leaderBoardInfo != null) {
                JSONObject extJson = leaderBoardInfo.toJson();
                // ext_type travels inside the leaderboard JSON, which is where the decoder looks
                // for it.
                extJson.put("ext_type", msgType);
                obj.put("ext", extJson);
            }
            writeCommonDataToJson(obj);
        } catch (JSONException e) {
            e.getMessage();
        }

        try {
            return obj.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, getMessage());
        ParcelUtils.writeToParcel(dest, getLiveId());
        ParcelUtils.writeToParcel(dest, getUserId());
        ParcelUtils.writeToParcel(dest, getShowSeat());
        ParcelUtils.writeToParcel(dest, getIsWork());
        ParcelUtils.writeToParcel(dest, msgType);
        ParcelUtils.writeToParcel(dest, leaderBoardInfo);
        ParcelUtils.writeToParcel(dest, getJumpVid());
        writeCommonDataToParcel(dest);
    }

    public static final Parcelable.Creator<SystemMsgContent> CREATOR = new Parcelable.Creator() {
        public SystemMsgContent createFromParcel(Parcel source) {
            return new SystemMsgContent(source);
        }

        public SystemMsgContent[] newArray(int size) {
            return new SystemMsgContent[size];
        }
    };

    public String getMessage() {
        return mMessage != null ? mMessage : "";
    }

    public String getLiveId() {
        return mLiveId != null ? mLiveId : "";
    }

    public String getUserId() {
        return mUserId != null ? mUserId : "";
    }

    public int getShowSeat() {
        return showSeat;
    }

    /**
     * Despite its get prefix, this overload assigns isWork.
     */
    public void getIsWork(int isWork) {
        this.isWork = isWork;
    }
    public int getIsWork() {
        return isWork;
    }

    public void setShowSeat(int newShowSeat) {
        this.showSeat = newShowSeat;
    }

    @Override
    public double probabilityOfShow(int onlineCount) {
        return 1.0;
    }

    @Override
    public double probabilityOfSend(int onlineCount) {
        return 1.0;
    }

    public int getMsgType() {
        return msgType;
    }

    public LeaderBoardInfo getLeaderBoardInfo() {
        return leaderBoardInfo;
    }

    public String getJumpVid() {
        return jumpVid;
    }

    @Override
    public String toString() {
        return "SystemMsgContent{" +
                "mMessage='" + mMessage + '\'' +
                ", mLiveId='" + mLiveId + '\'' +
                ", mUserId='" + mUserId + '\'' +
                ", showSeat=" + showSeat +
                ", isWork=" + isWork +
                ", msgType=" + msgType +
                ", jumpVid=" + jumpVid +
                ", leaderBoardInfo=" + leaderBoardInfo +
                '}';
    }
}
