/*
 * Holds the four string fields of a message tagged calvatra:pkgamesendpunishgift, which parse
 * fills from a JSON string. The constructor calls parse once. parse can be called again on the
 * same object to overwrite the fields from a new payload.
 */
package com.cmcm.game.pkgame.message;

import android.annotation.SuppressLint;

import com.calvatra.immsgmodel.CMBaseMsgContent;
import com.calvatra.immsgmodel.CMMessageTag;

import org.json.JSONObject;

@CMMessageTag(value = "calvatra:pkgamesendpunishgift")
@SuppressLint("ParcelCreator")
public class PKGameSendPunishGift extends CMBaseMsgContent {
    private String pkid;
    private String giftid;
    private String maxscore;
    private String curscore;

    public PKGameSendPunishGift(String value) {
        parse(value);
    }

    /**
     * Catches every Exception, so unparseable text leaves all four fields as they were before the
     * call. Scores stay as text from optString, so a number 120 becomes "120" and a missing key
     * becomes an empty string.
     */
    public void parse(String value) {
        try {
            JSONObject jsonObject = new JSONObject(value);
            pkid = jsonObject.optString("pkid");
            giftid = jsonObject.optString("giftid");
            maxscore = jsonObject.optString("maxscore");
            curscore = jsonObject.optString("curscore");
        } catch (Exception e) {

        }
    }

    public String getPkid() {
        return pkid;
    }

    public void setPkid(String pkid) {
        this.pkid = pkid;
    }

    public String getGiftid() {
        return giftid;
    }

    public void setGiftid(String giftid) {
        this.giftid = giftid;
    }

    public String getMaxscore() {
        return maxscore;
    }

    public void setMaxscore(String maxscore) {
        this.maxscore = maxscore;
    }

    public String getCurscore() {
        return curscore;
    }

    public void setCurscore(String curscore) {
        this.curscore = curscore;
    }

    @Override
    public String toString() {
        return "PKGameSendPunishGift{" +
                "pkid='" + pkid + '\'' +
                ", giftid='" + giftid + '\'' +
                ", maxscore='" + maxscore + '\'' +
                ", curscore='" + curscore + '\'' +
                '}';
    }
}
