/*
 * Builds a request on the session HTTP base class that sends userid and videoid as query
 * parameters to the API base URL plus /live/delReplay, with no POST body. The constructor passes
 * true to the superclass, clears the callback and calls build() after both fields are set. A
 * non-empty response body maps to result 1 and an empty one to 2.
 */
package com.cmcm.cmlive.activity.fragment;

import android.text.TextUtils;

import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;

import java.util.HashMap;
import java.util.Map;

public class DelReplayMessage extends SessionManager.BaseSessionHttpMsg2 {
    private String userId;
    private String videoId;

    public DelReplayMessage(String userId, String videoId) {
        super(true);
        this.userId = userId;
        this.videoId = videoId;
        setCallback(null);
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/live/delReplay";
    }

    @Override
    public Map<String, String> getGetTextParam() {
        HashMap<String, String> params = new HashMap<>();
        params.put("userid", userId);
        params.put("videoid", videoId);
        return params;
    }

    @Override
    public String getPostTextParam() {
        return null;
    }

    @Override
    public int onRawResultContent(String content) {
        return TextUtils.isEmpty(content) ? 2 : 1;
    }
}
