/*
 * Fetches the task list from the server's NewTask/getlist endpoint and parses the reply into two
 * lists of TaskInfoNew plus a top-level light count. The constructor attaches the callback, marks
 * the message as batchable and calls build(). The GET parameter map is always empty.
 * onRawResultContent requires a "data" object and hands it to parseResult, which builds each entry
 * with parseTaskInfo.
 */
package com.cmcm.user.task.message;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;
import com.cmcm.user.task.TaskInfoNew;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新人任务列表
 */
public class TaskListMessage extends SessionManager.BaseSessionHttpMsg2 {
    private String category;

    public TaskListMessage(String category, AsyncActionCallback callback){
        super(false);
        this.category = category;
        setCallback(callback);
        setCanBatch(true);
        build();
    }

    @Override
    public String getBaseUrl() {
        String url = ServerAddressUtils.getApiBaseUrl() + "/NewTask/getlist";
        return url;
    }

    @Override
    public Map<String,String> getGetTextParam() {
        HashMap<String, String> params = new HashMap<>();
        return params;
    }

    public static class Result{
        public ArrayList<TaskInfoNew> taskList;
        public ArrayList<TaskInfoNew> watchLiveList;

        public int taskLightNumber;
    }

    @Override
    public int onRawResultContent(String rawContent) {
        // An empty or null body returns 2 without parsing. A malformed body or a missing "data"
        // object throws JSONException and also returns 2.
        if (TextUtils.isEmpty(rawContent)) {
            return 2;
        }
        try {
            JSONObject jobj = new JSONObject(rawContent);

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
        // A missing array leaves the matching list null rather than empty, so readers of Result
        // must check for null.
        JSONArray taskListArray = jobj.optJSONArray("task_list");
        if(null != taskListArray){
            result.taskList = new ArrayList<>();
            for(int i = 0; i < taskListArray.length(); i++){
                // optJSONObject returns null for entries that are not objects. parseTaskInfo then
                // returns null and the entry is skipped.
                JSONObject jsonObject = taskListArray.optJSONObject(i);
                TaskInfoNew taskInfo = parseTaskInfo(jsonObject);
                // Tasks whose status is 4 are dropped from taskList only. For example, statuses
                // [1, 4, 2] give a list of two entries. watchLiveList keeps every status.
                if(taskInfo != null && taskInfo.status != 4){
                    result.taskList.add(taskInfo);
                }
            }
        }
        JSONArray watchLiveListArray = jobj.optJSONArray("watch_live_list");
        if(null != watchLiveListArray){
            result.watchLiveList = new ArrayList<>();
            for(int i = 0; i < watchLiveListArray.length(); i++){
                JSONObject jsonObject = watchLiveListArray.optJSONObject(i);
                TaskInfoNew taskInfo = parseTaskInfo(jsonObject);
                if(taskInfo != null){
                    result.watchLiveList.add(taskInfo);
                }
            }
        }
        // This top-level task_light_number is separate from the per-task task_light_number that
        // parseTaskInfo reads into isLight.
        result.taskLightNumber = jobj.optInt("task_light_number");

        return result;
    }

    private static TaskInfoNew parseTaskInfo(JSONObject jobj){
        if(null == jobj){
            return null;
        }

        int taskId = jobj.optInt("task_id");
        int taskTotal = jobj.optInt("task_total_number");
        int status = jobj.optInt("task_status");
        int done = jobj.optInt("task_done_number");
        int isLight = jobj.optInt("task_light_number");
        int lightId = jobj.optInt("light_id");
        int starNum = jobj.optInt("star_number");
        long secondNum = jobj.optLong("second_number");

        // The constructor takes done before status, which differs from the order the keys are read
        // above. Keep that order if the call changes.
        TaskInfoNew taskInfo = new TaskInfoNew(taskId, taskTotal, done, status, isLight);
        taskInfo.lightId = lightId;
        taskInfo.starNumber = starNum;
        // second_number is read with optLong, so it may exceed the int range. Like the other
        // fields, it is 0 when missing.
        taskInfo.secondNumber = secondNum;

        return taskInfo;
    }

    @Override
    public String getPostTextParam() {
        return null;
    }
}
