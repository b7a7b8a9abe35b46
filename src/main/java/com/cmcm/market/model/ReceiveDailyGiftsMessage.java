/*
 * Asks the server to hand out a daily task's gifts for an activity id and a task id, and reads
 * back a single status value. The ids are sent as act_id and task_id, together with the user id
 * from AccountManager as tuid.
 */
package com.cmcm.market.model;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.account.SessionManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ReceiveDailyGiftsMessage extends
        SessionManager.BaseSessionHttpMsg2 {
    public static class Result {
        public int getStatus;
    }
    private String actId;
    private String taskId;

    public ReceiveDailyGiftsMessage(AsyncActionCallback callback, String actId, String taskId) {
        super(true);
        this.actId = actId;
        this.taskId = taskId;
        setCallback(callback);
        build();
    }

    @Override
    public String getBaseUrl() {
        String url = ServerAddressUtils.getApiBaseUrl();
        return url + "/dailyMission/draw";
    }

    @Override
    public Map<String, String> getGetTextParam() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("act_id", actId);
        params.put("task_id", taskId);
        // The user id is fetched each time the parameters are built rather than captured in the
        // constructor, so it reflects the account at that moment.
        params.put("tuid", AccountManager.getInstance().getUserId());
        return params;
    }

    @Override
    public String getPostTextParam() {
        return null;
    }

    @Override
    public int onRawResultContent(String s) {
        if (TextUtils.isEmpty(s)) {
            return 2;
        }
        Result ret = new Result();
        try {
            JSONObject jsonObject = new JSONObject(s);
            JSONObject dataObject = jsonObject.getJSONObject("data");
            // An absent "getStatus" gives 0. Only an empty body, a missing "data" object or an
            // unparsable body returns 2.
            ret.getStatus = dataObject.optInt("getStatus");
            setResultObject(ret);
            return 1;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 2;
    }
}
