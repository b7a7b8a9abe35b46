/*
 * Describes one user shown as a head icon. Identity is the uid alone, so indexOf, remove and
 * equals treat two objects with the same uid as the same user, whatever their other fields hold.
 */
package com.torrovex.cmvideo.chat.recycler;

import android.text.TextUtils;

public class HeadIcon {
    public String uid;
    public String nickname;
    public String avatarUrl;
    public String followState;
    public int vipLevel;
    public int score;
    public int rank;
    public int headEffect = 0;
    public String effectSrc;
    public int badgeType = 0;
    public boolean selected = false;
    public String extraInfo = "";

    public HeadIcon(String uid) {
        this.uid = uid;
    }

    public HeadIcon(String uid, String nickname, String avatar, String followState, int vipLevel, int score) {
        this.uid = uid;
        this.nickname = nickname;
        this.avatarUrl = avatar;
        this.followState = followState;
        this.vipLevel = vipLevel;
        this.score = score;
    }

    public HeadIcon(String uid, String nickname, String avatarUrl, int badgeType) {
        this.uid = uid;
        this.nickname = nickname;
        this.avatarUrl = avatarUrl;
        this.followState = null;
        this.vipLevel = 2;
        this.score = 0;
        this.badgeType = badgeType;
    }

    /**
     * True unless followState is exactly "1"; followState must be non-null when this is called.
     */
    public final boolean canFollow() {
        return !followState.equals("1");
    }

    @Override
    public int hashCode() {
        return uid != null ? uid.hashCode() : 0;
    }

    /**
     * Two null uids count as equal, which matches hashCode returning 0 for a null uid.
     */
    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof HeadIcon) {
            return TextUtils.equals(((HeadIcon) o).uid, uid);
        }
        return false;
    }
}
