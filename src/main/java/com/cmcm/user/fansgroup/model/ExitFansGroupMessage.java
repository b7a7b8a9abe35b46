/*
 * Asks the server to leave a fan group, sending groupID as a query parameter to /fansGroup/exit.
 * The response's data.state is stored in a Result. The status field is not read, so any content
 * with a data object counts as success.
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

public class ExitFansGroupMessage extends SessionManager.BaseSessionHttpMsg2 {

    public static class Result {
        public int state;

        @Override
        public String toString() {
            return "ExitFansGroupMessage.Result(state=" + state + ")";
        }
    }

    private String groupId;

    public ExitFansGroupMessage(String groupId, AsyncActionCallback callback) {
        super(true);
        this.groupId = groupId;
        setCallback(callback);
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/fansGroup/exit";
    }

    @Override
    public Map<String, String> getGetTextParam() {
        Map<String, String> params = new HashMap<String, String>();
        // The key is spelled "groupID" exactly.
        params.put("groupID", groupId);
        return params;
    }

    @Override
    public int onRawResultContent(String content) {
        if (TextUtils.isEmpty(content)) {
            return 2;
        }

        try {
            JSONObject json = new JSONObject(content);
            // With no "data" object this is null, and the content counts as unparsable.
            JSONObject data = json.optJSONObject("data");
            if (data == null) {
                return 2;
            }
            Result result = new Result();
            result.state = data.optInt("state");
            setResultObject(result);
            return 1;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return 2;
    }

    @Override
    public String getPostTextParam() {
        // There is no POST body; the group id travels in the query.
        return null;
    }
}
