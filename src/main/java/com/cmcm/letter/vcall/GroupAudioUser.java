/*
 * Seat occupant record for a group audio room, extending VCallUser with seat, role, status,
 * speaking and mute fields, plus helpers for identity comparison, copying and clearing a seat.
 */
package com.cmcm.letter.vcall;

import android.text.TextUtils;

import com.torrovex.cmvideo.chat.vcall.host.VCallUser;

public class GroupAudioUser extends VCallUser implements Cloneable {
    public int role;
    public int status;
    public int seatNo;
    public int index;
    public boolean speaking;
    public int gameScore;
    public int level4;
    public String extraInfo;
    public boolean pending = false;
    public boolean muted;
    public int voiceType;

    /**
     * Two users match only when both uid and talkControlOn are equal, so the same uid with talk
     * control toggled counts as a different user; seat and status are not compared.
     */
    public boolean isSameUser(GroupAudioUser anotherUser) {
        if (anotherUser == null) {
            return false;
        }

        boolean same = TextUtils.equals(anotherUser.uid, this.uid) &&
                anotherUser.talkControlOn == this.talkControlOn;
        return same;
    }

    /** A shallow copy of the user; null for null. */
    public static GroupAudioUser clone(GroupAudioUser user) {
        if (user == null) {
            return null;
        }
        try {
            // Relies on Object.clone, which is allowed because the class implements Cloneable; the
            // catch path returns null, like a null input.
            return (GroupAudioUser) user.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    @Override
    public String getExtraInfo() {
        // Reports only the game score, for example "gameScore=5", and ignores the extraInfo field.
        return "gameScore=" + gameScore;
    }

    /**
     * Clears the identity and talk fields and sets status to 2; role, seatNo, index, muted,
     * pending, gameScore and voiceType keep their values.
     */
    public void reset() {
        uid = "";
        status = 2;
        face = "";
        nickname = "";
        anchorLevel = 0;
        level = "";
        speaking = false;
        talkControlOn = false;
        isVcallIng = false;
    }
}
