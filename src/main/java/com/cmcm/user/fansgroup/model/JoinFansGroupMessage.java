/*
 * Asks to join an anchor's fan group at /fansGroup/join. anchorID is always sent, and vid only
 * when it is non-empty. The data object is parsed into a Result with state, leftCoin and
 * expirationDate.
 */
package com.cmcm.user.fansgroup.model;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JoinFansGroupMessage extends SessionManager.BaseSessionHttpMsg2 {

    public static class Result {
        public int state;
        public int leftCoin;
        /**
         * Read with optLong, so the value is 0 when the key is absent.
         */
        public long expirationDate;

        @Override
        public String toString() {
            return "JoinFansGroupMessage.Result(state=" + state + ", " +
                    "leftCoin=" + leftCoin + ", " +
                    "expirationDate=" + expirationDate + ")";
        }
    }

    private String anchorId;
    private String vid;

    public JoinFansGroupMessage(String anchorId, String vid, AsyncActionCallback callback) {
        super(true);
        this.anchorId = anchorId;
        this.vid = vid;
        setCallback(callback);
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/fansGroup/join";
    }

    @Override
    public Map<String, String> getGetTextParam() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("anchorID", anchorId);
        // A null or empty vid is left out of the query instead of being sent blank.
        if (!TextUtils.isEmpty(vid)) {
            params.put("vid", vid);
        }
        return params;
    }

    @Override
    public int onRawResultContent(String content) {
        if (TextUtils.isEmpty(content)) {
            return 2;
        }

        try {
            JSONObject json = new JSONObject(content);
            // A response without "data" throws a JSONException here, which the catch below
            // handles.
            JSONObject data = json.getJSONObject("data");
            Result result = new Result();
            result.state = data.optInt("state");
            result.leftCoin = data.optInt("leftCoin");
            result.expirationDate = data.optLong("expirationDate");
            setResultObject(result);
            return 1;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return 2;
    }

    @Override
    public String getPostTextParam() {
        return null;
    }
}
