/*
 * Parses a status object into two flags, each true only when its key holds the integer 1; a null
 * object gives both false.
 */
package com.cmcm.game.trivia.data;

import org.json.JSONObject;

public class InvitateStatusBean {
    public boolean triviaEnabled;
    public boolean dollEnabled;

    public static InvitateStatusBean parse(JSONObject objInfo) {
        InvitateStatusBean info = new InvitateStatusBean();
        if (objInfo == null) {
            return info;
        }

        info.triviaEnabled = objInfo.optInt("trivia") == 1;
        info.dollEnabled = objInfo.optInt("doll") == 1;
        return info;
    }
}
