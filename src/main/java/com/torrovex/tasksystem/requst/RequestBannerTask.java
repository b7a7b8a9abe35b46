/*
 * Describes an HTTP request whose POST body holds only the common statistics parameters, signed by
 * SignatureGen. The URL comes from the caller, and the raw response text is stored unparsed as the
 * result object.
 */
package com.torrovex.tasksystem.requst;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.CommonsSDK;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.HashMap;
import java.util.Map;

public class RequestBannerTask extends SessionManager.BaseSessionHttpMsg2 {
    private String baseUrl;

    public RequestBannerTask(String url, AsyncActionCallback asyncActionCallback) {
        super(false);
        this.baseUrl = url;
        setCallback(asyncActionCallback);
        // The URL and callback are assigned before build(), so they are already set if build()
        // reads them back through the overridden getters.
        build();
    }

    @Override
    public String getBaseUrl() {
        return baseUrl;
    }

    @Override
    public int onRawResultContent(String s) {
        setResultObject(s);
        return 1;
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }

    @Override
    public String getPostTextParam() {
        HashMap<String, String> postMap = new HashMap<>();
        postMap.putAll(CommonsSDK.getStatParams());
        return SignatureGen.signParams(postMap);
    }
}
