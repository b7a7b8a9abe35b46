/*
 * Requests a user's profile from the API's /user/getinfo endpoint as a batchable GET query, keyed
 * either by user and video or by user, scene and app. The response is parsed into an AccountInfo
 * that becomes the result object. Its language can fill in the current account's language when
 * that is still empty.
 */
package com.cmcm.user.account;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;

import java.util.HashMap;
import java.util.Map;

public class QueryAnchorInfoMessage extends SessionManager.BaseSessionHttpMsg2 {
    private String sceneId;
    private String appId;
    private String userId;
    private String videoId = "";
    private int examine;

    public QueryAnchorInfoMessage(String userId, String videoId, AsyncActionCallback cb) {
        super(true);
        this.userId = userId;
        this.videoId = videoId;
        this.examine = 0;
        this.setCallback(cb);
        this.setCanBatch(true);
        this.build();
    }

    /**
     * Leaves videoId at "" and examine at 0, so both are still sent as query params alongside the
     * scene and app ids.
     */
    public QueryAnchorInfoMessage(String userId, String sceneId, String appId, AsyncActionCallback cb) {
        super(true);
        this.userId = userId;
        this.sceneId = sceneId;
        this.appId = appId;
        this.setCallback(cb);
        this.setCanBatch(true);
        this.build();
    }

    public String getBaseUrl() {
        String url = ServerAddressUtils.getApiBaseUrl();
        StringBuilder sb = new StringBuilder(url);
        sb.append("/user/getinfo");
        return sb.toString();
    }

    /**
     * Stores the parsed AccountInfo, or null, as the result, and returns 1 only when parsing
     * yields an object, otherwise 2.
     */
    @Override protected int onRawResultContent(String content) {
        AccountInfo info = AccountInfo.fromJsonData(content, 2);
        setResultObject(info);
        if (info != null) {
            // Set after storing the result, but on the same instance, so the stored result carries
            // rank 1.
            info.rank = 1;
            if (TextUtils.isEmpty(AccountManager.getInstance().getCurrentAccount().language)) {
                AccountManager.getInstance().getCurrentAccount().language = info.language;
            }
            return 1;
        }
        return 2;
    }

    protected Map<String, String> getGetTextParam() {
        HashMap<String, String> nameValues = new HashMap<String, String>();
        nameValues.put("userid", userId);
        nameValues.put("videoid", videoId);
        nameValues.put("examine", examine + "");
        // Under the first constructor sceneId and appId stay null, so these keys are left out.
        if (!TextUtils.isEmpty(sceneId)) {
            nameValues.put("scene_id", sceneId);
        }
        if (!TextUtils.isEmpty(appId)) {
            nameValues.put("app_id", appId);
        }
        return nameValues;
    }

	@Override
	protected String getPostTextParam() {
		return null;
	}
}
