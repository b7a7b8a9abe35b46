/*
 * Reports a finished task to the server's NewTask/done endpoint and turns the JSON reply into a
 * Result for the callback. The constructors store the ids, attach the callback and call build().
 * The ids then travel as GET parameters, and onRawResultContent parses the raw response body.
 */
package com.cmcm.user.task.message;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新人任务领星星的的任务
 */
public class TaskDoneMessage extends SessionManager.BaseSessionHttpMsg2 {
    private int taskId;
    /**
     * Stays 0 when the two-argument constructor is used, and 0 means getGetTextParam leaves out
     * the lightid parameter.
     */
    private int lightId;

    public TaskDoneMessage(int taskId, int lightId, AsyncActionCallback callback){
        super(true);
        this.taskId = taskId;
        this.lightId = lightId;
        setCallback(callback);
        build();
    }

    public TaskDoneMessage(int taskId, AsyncActionCallback callback){
        super(true);
        this.taskId = taskId;
        setCallback(callback);
        build();
    }

    @Override
    public String getBaseUrl() {
        String url = ServerAddressUtils.getApiBaseUrl() + "/NewTask/done";
        return url;
    }

    @Override
    public Map<String,String> getGetTextParam() {
        HashMap<String, String> params = new HashMap<>();
        params.put("taskid", "" + taskId);
        // For example, TaskDoneMessage(5, 0, cb) sends only taskid=5, while TaskDoneMessage(5, 3,
        // cb) also sends lightid=3.
        if(0 != lightId) {
            params.put("lightid", "" + lightId);
        }
        return params;
    }

    /**
     * Every field defaults to 0 when the reply lacks its key, because parseResult reads with
     * optInt.
     */
    public static class Result{
        public int star;
        public int addStar;
        public int taskId;
        public int status;
        public int lightId;
        public int isLimit;
    }

    @Override
    public int onRawResultContent(String rawContent) {
        if (TextUtils.isEmpty(rawContent)) {
            return 2;
        }
        try {
            JSONObject jobj = new JSONObject(rawContent);
            int status = jobj.getInt("status");
            // These three statuses yield a Result holding only status, with no data parsing. A
            // Result built by parseResult keeps status at 0.
            if(status == 4001 || status == 4002 || status == 4003) {
                Result result = new Result();
                result.status = status;
                setResultObject(result);
                return 1;
            }
            // getJSONObject throws when "data" is missing or is not an object, which lands in the
            // catch and returns 2.
            JSONObject dataObj = jobj.getJSONObject("data");
            Result result = parseResult(dataObj);
            if (result != null) {
                setResultObject(result);
                return 1;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 2;
    }

    private static Result parseResult(JSONObject jobj) {
        if (jobj == null) {
            return null;
        }
        Result result = new Result();
        result.star = jobj.optInt("star");
        result.addStar = jobj.optInt("addstar");
        result.taskId = jobj.optInt("taskid");
        result.lightId = jobj.optInt("lightid");
        result.isLimit = jobj.optInt("islimit");
        return result;
    }

    @Override
    public String getPostTextParam() {
        return null;
    }
}
