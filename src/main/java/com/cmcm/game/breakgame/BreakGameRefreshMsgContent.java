/*
 * Holds a pushed health update for the break game, marked with its message tag and parsed from the
 * message's JSON.
 */
package com.cmcm.game.breakgame;

import com.calvatra.immsgmodel.CMBaseMsgContent;
import com.calvatra.immsgmodel.CMMessageTag;

import org.json.JSONException;
import org.json.JSONObject;

@CMMessageTag("calvatra:breakgameupdatedmsg")
public class BreakGameRefreshMsgContent extends CMBaseMsgContent {

    private String sUid;
    private int    curLife;
    private boolean endShow;

    public BreakGameRefreshMsgContent() {
    }

    /**
     * A missing curLife is stored as -1, which onRefresh ignores. If the JSON itself fails to
     * parse, every field keeps its Java default, so curLife stays 0.
     */
    public BreakGameRefreshMsgContent(String rawdata) {
        try {
            JSONObject dataJ = new JSONObject(rawdata);
            sUid = dataJ.optString("sUid");
            curLife = dataJ.optInt("curLife", -1);
            endShow = dataJ.optInt("endShow", 0) == 1;
            readCommonDataFromJson(dataJ);
        } catch (JSONException e) {
            e.getMessage();
        }
    }

    public String getsUid() {
        return sUid;
    }

    public void setsUid(String sUid) {
        this.sUid = sUid;
    }

    public int getCurLife() {
        return curLife;
    }

    public void setCurLife(int curLife) {
        this.curLife = curLife;
    }

    public boolean isEndShow() {
        return endShow;
    }

    public void setEndShow(boolean endShow) {
        this.endShow = endShow;
    }
}
