/*
 * Holds an invitation message tagged calvatra:livepkinvitemsg, built from a JSON string. It
 * carries the sender's identity, profile and counter values plus a target uid. The String
 * constructor fills every field with optString or optInt, so missing keys become empty strings or
 * 0 rather than errors. The remaining members are plain getters and setters and a toString. The
 * class defines no conversion back to JSON.
 */
package com.cmcm.game.pkgame.message;

import com.calvatra.immsgmodel.CMBaseMsgContent;
import com.calvatra.immsgmodel.CMMessageTag;

import org.json.JSONException;
import org.json.JSONObject;

@CMMessageTag(value = "calvatra:livepkinvitemsg")
public class PKGameInviteContent extends CMBaseMsgContent {

    private String vid;
    private String uid;
    private String nickname;
    private String headurl;
    private int level;
    private int sex;
    private int diamonds;
    private int watchnum;
    private int is_verified;
    private String worn_badge;
    private int anchor_level;
    /**
     * Starts as an empty string so the no-argument constructor leaves it non-null. The String
     * constructor overwrites it, and optString gives an empty string when the key is absent.
     */
    private String toUid = "";

    /**
     * Only the JSONObject constructor throws JSONException here, for text that is not a JSON
     * object. It fails before any field is set, so the swallowed exception leaves all fields at
     * their defaults: null for the Strings except toUid, 0 for the ints, and an empty toUid.
     */
    public PKGameInviteContent(String content) {
        try {
            JSONObject jsonObject = new JSONObject(content);
            vid = jsonObject.optString("vid");
            uid = jsonObject.optString("uid");
            nickname = jsonObject.optString("nickname");
            headurl = jsonObject.optString("headurl");
            // optInt also converts numeric strings, so "level":"5" gives 5. A value it cannot
            // convert gives 0.
            level = jsonObject.optInt("level");
            sex = jsonObject.optInt("sex");
            diamonds = jsonObject.optInt("diamonds");
            watchnum = jsonObject.optInt("watchnum");
            is_verified = jsonObject.optInt("is_verified");
            worn_badge = jsonObject.optString("worn_badge");
            anchor_level = jsonObject.optInt("anchor_level");
            toUid = jsonObject.optString("toUid");
        } catch (JSONException e) {
            e.getMessage();
        }
    }

    public PKGameInviteContent() {
    }

    @Override
    public String toString() {
        // toUid is not part of this text.
        return "PKGameInviteContent{" +
                "vid='" + vid + '\'' +
                ", uid='" + uid + '\'' +
                ", nickname='" + nickname + '\'' +
                ", headurl='" + headurl + '\'' +
                ", level=" + level +
                ", sex=" + sex +
                ", diamonds=" + diamonds +
                ", watchnum=" + watchnum +
                ", is_verified=" + is_verified +
                ", worn_badge='" + worn_badge + '\'' +
                ", anchor_level=" + anchor_level +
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

    public String getWorn_badge() {
        return worn_badge;
    }

    public void setWorn_badge(String worn_badge) {
        this.worn_badge = worn_badge;
    }

    public int getAnchor_level() {
        return anchor_level;
    }

    public String getToUid() {
        return toUid;
    }

    public void setToUid(String toUid) {
        this.toUid = toUid;
    }

    public void setAnchor_level(int anchor_level) {
        this.anchor_level = anchor_level;
    }
}
