/*
 * Parses an activity announcement response by turning each element of the top-level "data" array
 * into a Result through parseResult. parseResponse pairs the list with a status code: 1 for
 * success, and 2 for empty input, an empty array or malformed JSON.
 */
package com.cmcm.game.voice.message;

import android.text.TextUtils;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AcitveAnnounceMessage {

    /**
     * A missing or non-array "data" key makes getJSONArray throw, which lands in the catch and
     * yields status 2; so does any element that is not a JSON object.
     */
    public static Pair<Integer, List<Result>> parseResponse(String responseString) {
        if (TextUtils.isEmpty(responseString)) {
            return new Pair<>(2, null);
        }
        try {
            JSONObject jsonObject = new JSONObject(responseString);
            JSONArray array = jsonObject.getJSONArray("data");
            if (array == null || array.length() == 0) {
                return new Pair<>(2, null);
            }
            List<Result> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                Result result = parseResult(json);
                if (result != null) {
                    list.add(result);
                }
            }
            return new Pair<>(1, list);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new Pair<>(2, null);
    }

    public static class Result {
        public boolean active = false;
        public String url;
        public String channelName;
        public String imagePath;
        public String actId;
        /**
         * -1 marks a rank or value absent from the JSON, since parseResult passes -1 as the optInt
         * fallback.
         */
        public int currentRank = -1;
        public int listNumber;
        public int currentValue = -1;
        public int fullScreen;
        public int valueLimit;
        public String frameImage;
        public long showDuration;
        public String strikeImage;
        public String strikeContent;
        //是否支持更多，默认支持(support_more 为 1)
        public boolean supportMore = true;
        //倒计时
        public long leftTime;
    }

    /**
     * Missing keys fall back to defaults: empty strings, 0 for numbers, -1 for currentRank and
     * currentValue, and true for supportMore; active is true only when actState equals 1.
     */
    private static Result parseResult(JSONObject json) {
        if (json == null) {
            return null;
        }
        try {
            Result result = new Result();
            result.active = json.optInt("actState") == 1;
            result.channelName = json.optString("channelName");
            result.imagePath = json.optString("imagePath");
            result.currentRank = json.optInt("currentRank", -1);
            result.currentValue = json.optInt("currentValue", -1);
            result.url = json.optString("url");
            result.actId = json.optString("act_id");
            result.showDuration = json.optLong("showDuration");
            result.listNumber = json.optInt("listNumber");
            result.valueLimit = json.optInt("valueLmt");
            result.frameImage = json.optString("frameImg");
            result.strikeImage = json.optString("strikeImg");
            result.strikeContent = json.optString("strikeContent");
            result.leftTime = json.optLong("leftTime");
            result.fullScreen = json.optInt("full_screen");
            // A missing support_more counts as 1, so support stays on unless the server sends
            // another value such as 0.
            result.supportMore = json.optInt("support_more", 1) == 1;
            return result;
        } catch (Exception e) {
            return null;
        }
    }
}
