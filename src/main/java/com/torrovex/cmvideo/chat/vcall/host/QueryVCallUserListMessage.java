/*
 * HTTP request for the list of call users on a video, sent with vid and hostid as query
 * parameters. onRawResultContent turns the reply's data array into VCallUser objects and stores
 * them in Result.users.
 */
package com.torrovex.cmvideo.chat.vcall.host;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询视频的连麦用户列表
 */
public class QueryVCallUserListMessage extends SessionManager.BaseSessionHttpMsg2 {

    /**
     * 视频ID
     */
    private String vid;

    /**
     * 主播ID
     */
    private String hostId;

    public QueryVCallUserListMessage(String vid, String hostId, AsyncActionCallback callback) {
        super(false);
        this.vid = vid;
        this.hostId = hostId;
        setCallback(callback);
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/Contribution/getVideoTqavUsers";
    }

    @Override
    public String getPostTextParam() {
        return null;
    }

    @Override
    public Map<String, String> getGetTextParam() {
        HashMap<String, String> params = new HashMap<>();
        params.put("vid", vid);
        // The host id is sent under the lowercase key hostid.
        params.put("hostid", hostId);
        return params;
    }

    @Override
    public int onRawResultContent(String rawContent) {
        // Empty or null content returns 2 and stores no result.
        if (TextUtils.isEmpty(rawContent)) {
            return 2;
        }

        Result resultObject;
        try {
            resultObject = new Result();
            // users starts as an empty list, so an empty data array still yields a Result with
            // zero users rather than null.
            resultObject.users = new ArrayList<VCallUser>();
            JSONObject jsonObject = new JSONObject(rawContent);
            // getJSONArray throws when data is missing or not an array, which lands in the catch
            // and returns 2; a non-object element likewise throws and fails the whole reply.
            JSONArray usersJSONObject = jsonObject.getJSONArray("data");

            if (usersJSONObject != null) {
                for (int i = 0; i < usersJSONObject.length(); i++) {
                    VCallUser vCallUser = VCallUser.parseFromJson(usersJSONObject.getJSONObject(i));

                    // Entries for which parseFromJson returns null are skipped, so users may be
                    // shorter than data; e.g. three entries with one null result give two users.
                    if (vCallUser != null) {
                        resultObject.users.add(vCallUser);
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            return 2;
        }

        // The result is stored only after the whole array has been read, and 1 is returned.
        setResultObject(resultObject);
        return 1;
    }

    public static class Result {
        public List<VCallUser> users;
    }
}
