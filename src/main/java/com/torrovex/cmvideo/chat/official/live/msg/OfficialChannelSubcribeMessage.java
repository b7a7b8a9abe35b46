/*
 * Subscribes to or unsubscribes from a programme channel and returns the server's resulting follow
 * state. The channel id and the cancel flag are sent as a signed POST body. onRawResultContent
 * wraps the data object's follow value in a Result and returns 1, or returns 2 for an empty body,
 * missing data or malformed JSON.
 */
package com.torrovex.cmvideo.chat.official.live.msg;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OfficialChannelSubcribeMessage extends SessionManager.BaseSessionHttpMsg2 {

    /**
     * follow is read with optInt, so a data object without that key yields 0.
     */
    public static class Result {
        public int follow;
    }

    private String channelId;
    private int cancel;

    public OfficialChannelSubcribeMessage(String channelId, int cancel, AsyncActionCallback callback) {
        super(true);
        this.channelId = channelId;
        this.cancel = cancel;
        addSignature();
        setCallback(callback);
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/programme/subscribe";
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }

    @Override
    public String getPostTextParam() {
        HashMap<String, String> map = new HashMap<>();
        map.put("id", channelId);
        // The int flag is sent as its decimal string; for example, 1 becomes "1".
        map.put("cancel", cancel + "");
        return SignatureGen.signParams(map);
    }

    @Override
    public int onRawResultContent(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return 2;
        }
        try {
            JSONObject jo = new JSONObject(rawResult);
            JSONObject dataJson = jo.optJSONObject("data");
            Result result = dataJson == null ? null : new Result();
            if(result != null) {
                result.follow = dataJson.optInt("follow");
                setResultObject(result);
                return 1;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 2;
    }
}
