/*
 * Builds a batchable query to "/live/queryinfo" for one user and video, optionally scoped to a
 * programme. Its parameters go through getGetTextParam, and getPostTextParam supplies none. The
 * response body is parsed as JSON and stored as the result object, with result code 1 on success
 * and 2 when the body is empty or not valid JSON.
 */
package com.cmcm.cmlive.activity;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveQueryMessage extends SessionManager.BaseSessionHttpMsg2 {
    private String userId;

	private String videoId;
	private int programmeId;

    public LiveQueryMessage(String userId, String videoId, int programmeId, AsyncActionCallback callback) {
        super(true);
        this.userId = userId;
		this.videoId = videoId;
		this.programmeId = programmeId;
        setCallback(callback);
        setCanBatch(true);
        // build() comes last so that it runs after every field and the callback have been set.
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/live/queryinfo";
    }

    @Override
    public Map<String, String> getGetTextParam() {
        Map<String, String> params = new HashMap<>();
        params.put("userid", userId);
		params.put("videoid", videoId);
		// Only a positive programme id is sent; 0 or a negative value leaves "programme_id" out of
		// the query entirely.
		if (programmeId > 0) {
			params.put("programme_id", programmeId + "");
		}
        return params;
    }

    @Override
    public int onRawResultContent(String rawResultContent) {
        JSONObject jsonObj = null;
		// 2 is the failure code: it stays 2 for a null or empty body and for text that fails to
		// parse, and in both cases the stored result object is null.
		int result = 2;
		if (!TextUtils.isEmpty(rawResultContent)) {
			try {
                jsonObj = new JSONObject(rawResultContent);
                result = 1;
            } catch (JSONException e) {
                jsonObj = null;
            }
        }

        setResultObject(jsonObj);
        return result;
    }

    @Override
    public String getPostTextParam() {
        return null;
    }
}
