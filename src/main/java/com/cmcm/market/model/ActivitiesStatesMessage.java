/*
 * Requests the activity-center list and turns the JSON "data" array in the reply into a List of
 * Result entries, one for each array element, kept in array order. The constructor attaches the
 * callback and calls build(), getBaseUrl supplies the endpoint, and no GET or POST parameters are
 * supplied. onRawResultContent parses the reply and stores the list with setResultObject.
 */
package com.cmcm.market.model;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 活动通用接口
 */
public class ActivitiesStatesMessage extends SessionManager.BaseSessionHttpMsg2 {
    /**
     * One activity row. The field initializers are always overwritten for a parsed element,
     * because each opt call supplies its own fallback when a key is absent: "" for strings and 0
     * for numbers.
     */
    public static class Result {
        public int rowId;
        public String activityId = "0";
        public String templateId = "0";
        public String area;
        public int type = 0;
        public long startTime = 0l;
        public long endTime = 0l;
        public String icon;
        public String name;
        public int templateType = 0;
        public int status = 0;
        public String url;
    }

    public ActivitiesStatesMessage(AsyncActionCallback callback) {
        super(true);
        setCallback(callback);
        build();
    }

    @Override
    public String getBaseUrl() {
        String url = ServerAddressUtils.getApiBaseUrl();
        return url + "/activityCenter/lists";
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }

    @Override
    public String getPostTextParam() {
        return null;
    }

    @Override
    public int onRawResultContent(String s) {
        // An empty or null body returns 2 without setting a result object.
        if (TextUtils.isEmpty(s)) {
            return 2;
        }
        List<Result> ret = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(s);
            JSONArray dataArray = jsonObject.getJSONArray("data");
            for (int i = 0; i < dataArray.length(); i++) {
                Result ar = new Result();
                JSONObject jtAct = dataArray.getJSONObject(i);
                ar.rowId = jtAct.optInt("id");
                ar.activityId = jtAct.optString("activity_id");
                ar.templateId = jtAct.optString("template_id");
                ar.area = jtAct.optString("area");
                ar.type = jtAct.optInt("type", 0);
                ar.startTime = jtAct.optLong("start_time", 0l);
                ar.endTime = jtAct.optLong("end_time", 0l);
                ar.icon = jtAct.optString("icon");
                ar.name = jtAct.optString("name");
                ar.templateType = jtAct.optInt("template_type", 0);
                ar.status = jtAct.optInt("status", 0);
                ar.url = jtAct.optString("url");
                ret.add(ar);
            }
            // This is reached only when every element parsed. An empty "data" array still stores
            // an empty list and returns 1.
            setResultObject(ret);
            return 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 2;
    }
}
