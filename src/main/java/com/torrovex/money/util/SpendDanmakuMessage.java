/*
 * Spends the user's balance on a bullet comment for one video by posting vid to /gift/bsToVideo,
 * and reads the reply's data object into a Result. The constructor stores the video id and
 * callback, then calls build(). onRawResultContent returns 1 with the Result stored, or 2 when the
 * body is empty, data is missing or a required field is absent.
 */
package com.torrovex.money.util;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SpendDanmakuMessage extends SessionManager.BaseSessionHttpMsg2 {

    public static class Result {

        /**
         * 1 when data.status is 1, and 0 for any other value.
         */
        public int status = 0;

        public int preGold;

        public int remainGold;

        // 弹幕样式
        public int danmakuStyle;

        /**
         * parseResult sets this to -1 on every path.
         */
        public int extra;
    }

    private String videoId;

    public SpendDanmakuMessage(String vid, AsyncActionCallback callback) {
        super(false);
        this.videoId = vid;
        setCallback(callback);
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/gift/bsToVideo";
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }

    @Override
    public String getPostTextParam() {
        StringBuilder sb = new StringBuilder();
        // The body is a single form field, for example "vid=123".
        sb.append("vid=" + videoId);
        return sb.toString();
    }

    @Override
    public int onRawResultContent(String rawString) {
        if (TextUtils.isEmpty(rawString)) {
            return 2;
        }
        try {
            JSONObject jsonObject = new JSONObject(rawString);
            JSONObject obj = jsonObject.getJSONObject("data");
            Result result = parseResult(obj);
            if (result != null) {
                setResultObject(result);
                return 1;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 2;
    }

    private static Result parseResult(JSONObject json) {
        try {
            Result result = new Result();
            int status = json.getInt("status");
            // On success both pre_gold and remain_gold are required; a missing one throws,
            // parseResult returns null and the call returns 2.
            if (status == 1) {
                result.status = 1;
                result.preGold = json.getInt("pre_gold");
                result.remainGold = json.getInt("remain_gold");
                // The key is spelled danmukuStyle; when it is absent the style is 0.
                if (json.has("danmukuStyle")) {
                    result.danmakuStyle = json.getInt("danmukuStyle");
                } else {
                    result.danmakuStyle = 0;
                }
                result.extra = -1;
            } else {
                result.status = 0;
                result.preGold = 0;
                result.danmakuStyle = 0;
                result.remainGold = -1;
                result.extra = -1;
            }
            return result;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
