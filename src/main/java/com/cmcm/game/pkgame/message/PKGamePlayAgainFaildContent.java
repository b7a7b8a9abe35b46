/*
 * Carries a user-profile message tagged app:livepkretryrejectmsg over two paths. encode and the
 * byte[] constructor turn it into and out of UTF-8 JSON. writeToParcel, the Parcel constructor and
 * CREATOR move it between Android processes. On both paths the nine own fields go first and the
 * BaseContent common data last, so reader and writer must keep one field order. Getters and
 * setters expose each field, and both probability hooks return 1 for any flag.
 */
package com.cmcm.game.pkgame.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.calvatra.immsgmodel.BaseContent;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(value = "app:livepkretryrejectmsg", flag = 3)
public class PKGamePlayAgainFaildContent extends BaseContent {

    private String vid;
    private String uid;
    private String nickname;
    private String headurl;
    private int level;
    private int sex;
    private int diamonds;
    private int watchnum;
    private int is_verified;

    /**
     * Null Strings are not written as null values: JSONObject.put with a null value removes the
     * key. The byte[] constructor then reads that key back as an empty string.
     */
    @Override
    public byte[] encode() {
        JSONObject contentJSON = new JSONObject();
        try {
            contentJSON.put("vid", vid);
            contentJSON.put("uid", uid);
            contentJSON.put("nickname", nickname);
            contentJSON.put("headurl", headurl);
            contentJSON.put("level", level);
            contentJSON.put("sex", sex);
            contentJSON.put("diamonds", diamonds);
            contentJSON.put("watchnum", watchnum);
            contentJSON.put("is_verified", is_verified);
            writeCommonDataToJson(contentJSON);

        } catch (JSONException e) {
            e.getMessage();
        }

        try {
            return contentJSON.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Reached only if getBytes throws for UTF-8, in which case the caller gets null instead of
        // bytes.
        return null;
    }

    /**
     * Only the JSONObject constructor throws JSONException here, before any field is set.
     * Malformed text leaves all fields at their defaults and skips the common data. Missing keys
     * become empty strings or 0.
     */
    public PKGamePlayAgainFaildContent(byte[] data) {
        String jsonStr = null;
        try {
            // Java runtimes must support UTF-8, so this catch is not expected to run. If it did,
            // jsonStr would stay null.
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {

        }

        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            vid = jsonObject.optString("vid");
            uid = jsonObject.optString("uid");
            nickname = jsonObject.optString("nickname");
            headurl = jsonObject.optString("headurl");
            level = jsonObject.optInt("level");
            sex = jsonObject.optInt("sex");
            diamonds = jsonObject.optInt("diamonds");
            watchnum = jsonObject.optInt("watchnum");
            is_verified = jsonObject.optInt("is_verified");
            readCommonDataFromJson(jsonObject);
        } catch (JSONException e) {
            e.getMessage();
        }

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each write pairs with a read at the same position in the Parcel constructor: four
        // Strings, five ints, then the common data. A new field has to be added at the same place
        // on both sides.
        ParcelUtils.writeToParcel(dest, vid);
        ParcelUtils.writeToParcel(dest, uid);
        ParcelUtils.writeToParcel(dest, nickname);
        ParcelUtils.writeToParcel(dest, headurl);
        ParcelUtils.writeToParcel(dest, level);
        ParcelUtils.writeToParcel(dest, sex);
        ParcelUtils.writeToParcel(dest, diamonds);
        ParcelUtils.writeToParcel(dest, watchnum);
        ParcelUtils.writeToParcel(dest, is_verified);
        writeCommonDataToParcel(dest);
    }

    public PKGamePlayAgainFaildContent(Parcel in) {
        vid = ParcelUtils.readFromParcel(in);
        uid = ParcelUtils.readFromParcel(in);
        nickname = ParcelUtils.readFromParcel(in);
        headurl = ParcelUtils.readFromParcel(in);
        // The five int fields are read back with readIntFromParcel in the order writeToParcel
        // wrote them, after the four Strings.
        level = ParcelUtils.readIntFromParcel(in);
        sex = ParcelUtils.readIntFromParcel(in);
        diamonds = ParcelUtils.readIntFromParcel(in);
        watchnum = ParcelUtils.readIntFromParcel(in);
        is_verified = ParcelUtils.readIntFromParcel(in);
        readCommonDataFromParcel(in);

    }

    public PKGamePlayAgainFaildContent() {
    }

    public static final Parcelable.Creator<PKGamePlayAgainFaildContent> CREATOR = new Creator<PKGamePlayAgainFaildContent>() {


        @Override
        public PKGamePlayAgainFaildContent[] newArray(int size) {
            return new PKGamePlayAgainFaildContent[size];
        }

        @Override
        public PKGamePlayAgainFaildContent createFromParcel(Parcel source) {
            return new PKGamePlayAgainFaildContent(source);
        }
    };

    @Override
    public String toString() {
        // is_verified is not part of this text.
        return "PKGameInviteContent{" +
                "vid='" + vid + '\'' +
                ", uid='" + uid + '\'' +
                ", nickname='" + nickname + '\'' +
                ", headurl='" + headurl + '\'' +
                ", level=" + level +
                ", sex=" + sex +
                ", diamonds=" + diamonds +
                ", watchnum=" + watchnum +
                '}';
    }

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHeadurl() {
        return headurl;
    }

    public void setHeadurl(String headurl) {
        this.headurl = headurl;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getDiamonds() {
        return diamonds;
    }

    public void setDiamonds(int diamonds) {
        this.diamonds = diamonds;
    }

    public int getWatchnum() {
        return watchnum;
    }

    public void setWatchnum(int watchnum) {
        this.watchnum = watchnum;
    }

    public int getIs_verified() {
        return is_verified;
    }

    public void setIs_verified(int is_verified) {
        this.is_verified = is_verified;
    }

    @Override
    public double probabilityOfSend(int flag) {
        return 1;
    }

    @Override
    public double probabilityOfShow(int flag) {
        return 1;
    }
}
