/*
 * Sends a treasure box request to /bag/sendTreasurebox for a vid and parses the reply's data
 * object into a Result with status and count. The constructor sets the vid, the callback and
 * batching, then calls build last.
 */
package com.torrovex.cmvideo.chat.bonus;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SendThansgivingDayPacketMessage extends SessionManager.BaseSessionHttpMsg2 {

    private String vid;

    public SendThansgivingDayPacketMessage(String vid, AsyncActionCallback callback) {
        super(true);
        this.vid = vid;
        setCallback(callback);
        setCanBatch(true);
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/bag/sendTreasurebox";
    }

    @Override
    public Map<String, String> getGetTextParam() {
        Map<String, String> list = new HashMap<>();
        list.put("vid", this.vid);
        return list;
    }

    @Override
    public String getPostTextParam() {
        return null;
    }

    /**
     * Empty content, a missing data object or any exception while parsing returns 2 with no result
     * set. Otherwise status and count default to 0 when absent, the result is set and 1 is
     * returned.
     */
    @Override
    public int onRawResultContent(String content) {
        if (TextUtils.isEmpty(content)) {
            return 2;
        }
        try {
            JSONObject res = new JSONObject(content);
            JSONObject data = res.getJSONObject("data");
            if (data == null) {
                return 2;
            } else {
                Result result = new Result();
                result.status = data.optInt("status", 0);
                result.count = data.optInt("count", 0);
                setResultObject(result);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 2;
        }
        return 1;
    }

    public static class Result {
        public int status;
        public int count;
    }
}
