/*
 * Describes a signed POST request for a given uid and tid. getPostTextParam combines them with the
 * common statistics parameters and signs the map, and the response is kept as raw text for the
 * caller to parse.
 */
package com.torrovex.tasksystem.requst;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.CommonsSDK;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.HashMap;
import java.util.Map;

public class RequestConsumeTask extends SessionManager.BaseSessionHttpMsg2 {

    private String uid;
    private String baseUrl;
    private String tid;

    public RequestConsumeTask(final String url, final String mUid, final String tid,
                              final AsyncActionCallback callback) {
        super(false);
        this.uid = mUid;
        this.baseUrl = url;
        this.tid = tid;
        this.setCallback(callback);
        super.build();
    }

    @Override
    public String getBaseUrl() {
        return baseUrl;
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }

    @Override
    public String getPostTextParam() {
        String uid = this.uid;
        String tid = this.tid;
        HashMap<String, String> postMap = new HashMap<>();
        postMap.put("uid", uid);
        postMap.put("tid", tid);
        // The statistics parameters are added after uid and tid, so a statistics key named uid or
        // tid would replace the value passed to the constructor.
        postMap.putAll(CommonsSDK.getStatParams());
        return SignatureGen.signParams(postMap);
    }

    @Override
    public int onRawResultContent(String resultContent) {
        this.setResultObject(resultContent);
        return 1;
    }
}
