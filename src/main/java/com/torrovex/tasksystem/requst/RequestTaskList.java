/*
 * Describes a signed POST request for one user's task list. The uid and the common statistics
 * parameters form the body, SignatureGen signs it, and the response text is stored unparsed.
 */
package com.torrovex.tasksystem.requst;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.CommonsSDK;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.HashMap;
import java.util.Map;

public class RequestTaskList extends SessionManager.BaseSessionHttpMsg2 {

    private String uid;
    private String baseUrl;

    public RequestTaskList(final String url, final String mUid, final AsyncActionCallback callback) {
        super(false);
        this.uid = mUid;
        this.baseUrl = url;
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
        String text = this.uid;
        HashMap<String, String> postMap = new HashMap<>();
        postMap.put("uid", text);
        // Added after uid, so a statistics entry keyed uid would overwrite it.
        postMap.putAll(CommonsSDK.getStatParams());
        return SignatureGen.signParams(postMap);
    }

    @Override
    public int onRawResultContent(String resultContent) {
        // Returns 1 after keeping the raw text; this request does no JSON parsing.
        this.setResultObject(resultContent);
        return 1;
    }
}
