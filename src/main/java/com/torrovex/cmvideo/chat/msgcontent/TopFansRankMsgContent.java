/*
 * Carries a fan-rank notice: a user id, name, avatar, a rank and a gap value, plus BaseContent
 * common data. encode writes these as UTF-8 JSON and the byte[] constructor reads them back with
 * strict getters. writeToParcel and the Parcel constructor, reached through CREATOR, copy them in
 * a fixed order. The fields are public and also have getters and setters. Both probabilities are 1
 * only when the online count is zero or below, and 0 otherwise.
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
 * 铁粉排名提示消息
 */
@MessageTag(value = "app:topfansrankmsgcontentv2", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class TopFansRankMsgContent extends BaseContent {

    public String uid;
    public String uname;
    public String avatar;
    public int fansRank;
    public int gap;
    public TopFansRankMsgContent(String uid, String uname, String avatar, int fansRank, int gap) {
        this.uid = uid;
        this.uname = uname;
        this.avatar = avatar;
        this.fansRank = fansRank;
        this.gap = gap;
    }
    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();

        try {
            // JSONObject.put with a null value removes the key, so a null uid, uname or avatar
            // leaves that key out of the payload.
            jsonObj.put("uid", uid);
            jsonObj.put("uname", uname);
            jsonObj.put("avatar", avatar);
            jsonObj.put("fansRank", fansRank);
            jsonObj.put("gap", gap);
            writeCommonDataToJson(jsonObj);
        } catch (JSONException e) {
            e.getMessage();
        }

        try {
            return jsonObj.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return null;
    }

    public TopFansRankMsgContent(byte[] data) {
        String jsonString = null;
        try {
            jsonString = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        try {
            JSONObject obj = new JSONObject(jsonString);
            // getString and getInt throw when a key is missing, which jumps to the catch. Fields
            // before the missing key keep their values, later ones stay null or 0, and the common
            // data is not read. For example, with avatar missing, uid and uname are set, avatar
            // stays null, and fansRank and gap stay 0.
            setUid(obj.getString("uid"));
            setUname(obj.getString("uname"));
            setAvatar(obj.getString("avatar"));
            setFansRank(obj.getInt("fansRank"));
            setGap(obj.getInt("gap"));
            readCommonDataFromJson(obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, uid);
        ParcelUtils.writeToParcel(dest, uname);
        ParcelUtils.writeToParcel(dest, avatar);
        ParcelUtils.writeToParcel(dest, fansRank);
        ParcelUtils.writeToParcel(dest, gap);
        writeCommonDataToParcel(dest);
    }

    /**
     * The order must match writeToParcel: three strings, then two ints, then common data.
     */
    public TopFansRankMsgContent(Parcel source) {
    	setUid(ParcelUtils.readFromParcel(source));
    	setUname(ParcelUtils.readFromParcel(source));
    	setAvatar(ParcelUtils.readFromParcel(source));
    	setFansRank(ParcelUtils.readIntFromParcel(source));
    	setGap(ParcelUtils.readIntFromParcel(source));
        readCommonDataFromParcel(source);
    }

    public static final Parcelable.Creator<TopFansRankMsgContent> CREATOR = new Parcelable.Creator() {

        public TopFansRankMsgContent createFromParcel(Parcel source) {
            return new TopFansRankMsgContent(source);
        }

        public TopFansRankMsgContent[] newArray(int size) {
            return new TopFansRankMsgContent[size];
        }
    };

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public int getFansRank() {
		return fansRank;
	}

	public void setFansRank(int fansRank) {
		this.fansRank = fansRank;
	}

	public int getGap() {
		return gap;
	}

	public void setGap(int gap) {
		this.gap = gap;
	}

	/**
	 * Leaves every field at null or 0 until the setters or the public fields are assigned.
	 */
	public TopFansRankMsgContent() {
		super();
	}

	@Override
    public double probabilityOfSend(int onlineCount) {
        // For example, 5 online gives 0.0, while 0 online gives 1.0.
        if (onlineCount > 0) return 0.0;
        return 1.0;
    }

    @Override
    public double probabilityOfShow(int onlineCount) {
        if (onlineCount > 0) return 0.0;
        return 1.0;
    }
}
