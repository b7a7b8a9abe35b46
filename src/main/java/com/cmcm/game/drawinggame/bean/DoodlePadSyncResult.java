/*
 * Parses the "sketchpad" array of a sync message into a list of doodle entries, with one
 * DoodlePadDataInfo per JSON object element. DrawingGameProgressInfo.fromJson repeats the same
 * per-entry parsing, so any change to these key names must be made in both places.
 */
package com.cmcm.game.drawinggame.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DoodlePadSyncResult {
    public ArrayList<DoodlePadDataInfo> doodleList = new ArrayList<>();


    public static DoodlePadSyncResult fromJson(JSONObject infoObj) {
        DoodlePadSyncResult result = new DoodlePadSyncResult();
        JSONArray sketchpadArray = infoObj.optJSONArray("sketchpad");
        if (sketchpadArray != null) {
            for (int i = 0; i < sketchpadArray.length(); i++) {
                JSONObject doodleObj = sketchpadArray.optJSONObject(i);
                // Elements that are not JSON objects are skipped, so the list can be shorter than
                // the array. A missing array yields an empty list, never null.
                if (doodleObj != null) {
                    DoodlePadDataInfo doodlePadDataInfo = new DoodlePadDataInfo();
                    doodlePadDataInfo.doodlePosition = doodleObj.optInt("doodle_position");
                    doodlePadDataInfo.doodleContent = doodleObj.optString("doodle_content");
                    result.doodleList.add(doodlePadDataInfo);
                }
            }
        }

        return result;
    }
}
