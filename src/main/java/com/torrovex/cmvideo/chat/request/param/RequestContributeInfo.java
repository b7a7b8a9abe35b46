/*
 * POST request whose caller-supplied parameters are signed into the body; the reply comes back as
 * raw text. Callers fill the public params map, directly or through addParam, before the request
 * is built. Unlike BasePostRequest.submit, no stat parameters are merged in.
 */
package com.torrovex.cmvideo.chat.request.param;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.HashMap;
import java.util.Map;

public class RequestContributeInfo extends SessionManager.BaseSessionHttpMsg2
{
    private String baseUrl;
    public HashMap<String, String> params = new HashMap();
    public AsyncActionCallback callback;

    public RequestContributeInfo(String baseUrl, AsyncActionCallback callback) {
        super(false);
        this.baseUrl = baseUrl;
        this.callback = callback;
    }

    /**
     * Returns this, so calls can be chained; adding a key that is already there replaces its
     * value.
     */
    public final RequestContributeInfo addParam(String key, String value) {
        this.params.put(key, value);
        return this;
    }

    /**
     * The raw response text is passed through unparsed with code 1, even when it is empty.
     */
    @Override
    public int onRawResultContent(String resultContent) {
        setResultObject(resultContent);
        return 1;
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
        return SignatureGen.sign(params);
    }

}
