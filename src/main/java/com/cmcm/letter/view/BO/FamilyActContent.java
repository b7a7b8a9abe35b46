/*
 * Wraps a raw family-activity JSON string with its activity type and pulls out only the group id
 * "gid". If the string is not valid JSON, the error is printed and groupId stays null, while json
 * and activityType are still set.
 */
package com.cmcm.letter.view.BO;

import org.json.JSONException;
import org.json.JSONObject;

public class FamilyActContent {

    public String groupId;
    public int activityType;
    public String json;

    public FamilyActContent(String msg, int type) {
        json = msg;
        activityType = type;
        try {
            JSONObject obj = new JSONObject(msg);
            groupId = obj.optString("gid");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
