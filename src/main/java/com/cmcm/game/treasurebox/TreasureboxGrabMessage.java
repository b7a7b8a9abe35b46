/*
 * Builds and parses one HTTP request that grabs a treasure box. The constructor stores the box,
 * video and anchor ids, attaches the caller's callback and then calls build(). The ids are sent
 * through getGetTextParam, while getPostTextParam returns null. In onRawResultContent, the
 * response's "data" object becomes a Result that is set as the result object. It returns 1 on
 * success, and 2 on an empty body, a missing data object or malformed JSON.
 */
package com.cmcm.game.treasurebox;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;
import com.cmcm.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 抢宝箱message
 */

public class TreasureboxGrabMessage extends SessionManager.BaseSessionHttpMsg2 {
    private String packetId;
    private String videoId;
    private String anchorId;

    /**
     * build() runs last, after the ids and callback are assigned, so anything it reads from this
     * message is already set.
     */
    public TreasureboxGrabMessage(String packetId, String videoId, String anchorId, AsyncActionCallback callback) {
        super(true);
        this.packetId = packetId;
        this.videoId = videoId;
        this.anchorId = anchorId;
        this.setCallback(callback);
        this.build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/treasureBox/grab";
    }

    @Override
    public int onRawResultContent(String rawContent) {
        // A null or empty body returns 2, the same failure code used for missing data and parse
        // errors.
        if (TextUtils.isEmpty(rawContent)) {
            return 2;
        }
        try {
            JSONObject result = new JSONObject(rawContent);
            // optJSONObject gives null when "data" is absent, which counts as failure.
            JSONObject data = result.optJSONObject("data");
            if (data == null) {
                return 2;
            }
            TreasureboxGrabMessage.Result messageResult = new TreasureboxGrabMessage.Result();
            // opt* getters fall back instead of throwing: 0 for missing ints and an empty string
            // for missing strings, so a partial data object still yields a Result.
            messageResult.status = data.optInt("status", 0);
            messageResult.banGrabMsg = data.optString("banGrabMsg");
            messageResult.errorCode = data.optInt("errorCode");
            messageResult.grabValue = data.optInt("grabValue");
            messageResult.totalValue = data.optInt("totalValue");
            messageResult.banGrabContent = data.optString("banGrabContent");
            StringBuilder append = new StringBuilder("抢宝箱结果，banGrabMsg:").append(messageResult.banGrabMsg).append(", banGrabContent:").append(messageResult.banGrabContent);
            LogUtils.log();
            // The parsed Result is handed over through setResultObject before returning 1, the
            // success code.
            this.setResultObject(messageResult);
            return 1;
        } catch (JSONException e) {
            e.printStackTrace();
            return 2;
        }
    }

    @Override
    public String getPostTextParam() {
        return null;
    }

    @Override
    public Map<String, String> getGetTextParam() {
        Map<String, String> param = new HashMap<>();
        // videoId is sent under the key vId; a null id goes into the map as a null value.
        param.put("packetId", packetId);
        param.put("vId", videoId);
        param.put("anchorId", anchorId);
        return param;
    }

    /**
     * Holder of the grab outcome; any field the server omits keeps its opt* default.
     */
    public static class Result {
        public int status;
        public String banGrabMsg;
        public int errorCode;
        public int grabValue;
        public int totalValue;
        public String banGrabContent;
    }
}
