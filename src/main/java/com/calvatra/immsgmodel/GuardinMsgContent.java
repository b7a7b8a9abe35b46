/*
 * Carries a message with a host id, the user's name, uid, avatar and sex, and four numeric figures
 * (min price, duration, anchor diamonds, last contribution), and converts it to and from two
 * forms. encode writes a UTF-8 JSON object that the byte[] constructor reads back by the same
 * keys. writeToParcel writes the fields in an order that the Parcel constructor reads back in the
 * same order. Both pairs finish with the base class's common-data step. The nine-argument
 * constructor fills the fields directly and does not touch common data.
 */
package com.calvatra.immsgmodel;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 守护进场使用的自定义消息
 */

@MessageTag(value = "app:newguardmsgcontent",
            flag =MessageTag.ISPERSISTED | MessageTag.ISCOUNTED)
public class GuardinMsgContent extends BaseContent {

    private String hostid;
    private String name;
    private String uid;
    private String avatar;
    private String sex;
    private int guardMinPrice;
    /**
     * Unlike the other numeric fields, this one is a long, so encoding, parcelling and both
     * decoding constructors use the long variants for it (getLong, readLongFromParcel).
     */
    private long guardDuration;
    private int anchorDiamond;
    private int lastContribute;

    /**
     * Puts every field under the key the byte[] constructor expects, adds common data last and
     * returns the UTF-8 bytes. A null String field makes put drop its key, and getString on the
     * decoding side then throws for that key.
     */
    @Override
    public byte[] encode() {

        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("hostid", hostid);
            jsonObj.put("name", this.name);
            jsonObj.put("uid", uid);
            jsonObj.put("avatar", avatar);
            jsonObj.put("sex", sex);
            jsonObj.put("guardMinPrice", guardMinPrice);
            jsonObj.put("guardDuration", guardDuration);
            jsonObj.put("anchorDiamond", anchorDiamond);
            jsonObj.put("lastContribute", lastContribute);
            writeCommonDataToJson(jsonObj);
        } catch (JSONException e) {
            // A JSONException stops filling the object at the failing key, but the partial object
            // is still turned into bytes below.
            e.getMessage();
        }

        try {
            return jsonObj.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * The write order is the contract with the Parcel constructor. Adding, removing or reordering
     * a write here needs the same change there, or every later value is read into the wrong field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, hostid);
        ParcelUtils.writeToParcel(dest, name);
        ParcelUtils.writeToParcel(dest, uid);
        ParcelUtils.writeToParcel(dest, avatar);
        ParcelUtils.writeToParcel(dest, sex);
        ParcelUtils.writeToParcel(dest, guardMinPrice);
        ParcelUtils.writeToParcel(dest, guardDuration);
        ParcelUtils.writeToParcel(dest, anchorDiamond);
        ParcelUtils.writeToParcel(dest, lastContribute);
        // Common data goes after the nine fields, matching readCommonDataFromParcel at the end of
        // the Parcel constructor.
        writeCommonDataToParcel(dest);
    }

    /**
     * Rebuilds an instance from a Parcel written by writeToParcel; CREATOR calls it.
     */
    public GuardinMsgContent(Parcel in) {
        setHostid(ParcelUtils.readFromParcel(in));
        setName(ParcelUtils.readFromParcel(in));
        setUid(ParcelUtils.readFromParcel(in));
        setAvatar(ParcelUtils.readFromParcel(in));
        setSex(ParcelUtils.readFromParcel(in));
        setGuardMinPrice(ParcelUtils.readIntFromParcel(in));
        setGuardDuration(ParcelUtils.readLongFromParcel(in));
        setAnchorDiamond(ParcelUtils.readIntFromParcel(in));
        setLastContribute(ParcelUtils.readIntFromParcel(in));
        readCommonDataFromParcel(in);
    }

    /**
     * Sets the nine fields from the arguments; common data is not touched here.
     */
    public GuardinMsgContent(String hostid, String name, String uid, String avatar, String sex,
                             int guardminprice, long guardduration, int anchordiamond, int lastcontribute) {
        setHostid(hostid);
        setName(name);
        setUid(uid);
        setAvatar(avatar);
        setSex(sex);
        setGuardMinPrice(guardminprice);
        setGuardDuration(guardduration);
        setAnchorDiamond(anchordiamond);
        setLastContribute(lastcontribute);
    }

    /**
     * Decodes bytes in the JSON shape produced by encode.
     */
    public GuardinMsgContent(byte[] data) {
        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        JSONObject jsonObj = null;
        try {
            // getString, getInt and getLong throw on a missing key, which skips the rest of this
            // block, including readCommonDataFromJson. For example, JSON without "sex" still sets
            // hostid through avatar, but guardMinPrice and guardDuration stay 0.
            jsonObj = new JSONObject(jsonStr);
            setHostid(jsonObj.getString("hostid"));
            setName(jsonObj.getString("name"));
            setUid(jsonObj.getString("uid"));
            setAvatar(jsonObj.getString("avatar"));
            setSex(jsonObj.getString("sex"));
            setGuardMinPrice(jsonObj.getInt("guardMinPrice"));
            setGuardDuration(jsonObj.getLong("guardDuration"));
            setAnchorDiamond(jsonObj.getInt("anchorDiamond"));
            setLastContribute(jsonObj.getInt("lastContribute"));

            readCommonDataFromJson(jsonObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getHostid() {
        return hostid;
    }

    public void setHostid(String hostid) {
        this.hostid = hostid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public int getGuardMinPrice() {
        return guardMinPrice;
    }

    public void setGuardMinPrice(int guardMinPrice) {
        this.guardMinPrice = guardMinPrice;
    }

    public long getGuardDuration() {
        return guardDuration;
    }

    public void setGuardDuration(long guardDuration) {
        this.guardDuration = guardDuration;
    }

    public int getAnchorDiamond() {
        return anchorDiamond;
    }

    public void setAnchorDiamond(int anchorDiamond) {
        this.anchorDiamond = anchorDiamond;
    }

    public int getLastContribute() {
        return lastContribute;
    }

    public void setLastContribute(int lastContribute) {
        this.lastContribute = lastContribute;
    }

    /**
     * Returns 1 for any onlineUserCount, as probabilityOfSend below also does, unlike the join
     * message, whose send probability scales with the count.
     */
    @Override
    public double probabilityOfShow(int onlineUserCount) {
        return 1;
    }

    @Override
    public double probabilityOfSend(int onlineUserCount) {
        return 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable factory that rebuilds instances through the Parcel constructor.
     */
    public static final Parcelable.Creator<GuardinMsgContent> CREATOR = new Parcelable.Creator<GuardinMsgContent>() {

        @Override
        public GuardinMsgContent createFromParcel(Parcel source) {
            return new GuardinMsgContent(source);
        }

        @Override
        public GuardinMsgContent[] newArray(int size) {
            return new GuardinMsgContent[size];
        }
    };
}
