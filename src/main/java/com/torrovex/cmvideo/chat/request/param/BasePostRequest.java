/*
 * Generic signed POST request. Callers add key/value pairs with addParam, then call submit, which
 * merges in the SDK stat parameters, attaches the callback and builds the message. addParam calls
 * must therefore come before submit. getPostTextParam sends the whole map through
 * SignatureGen.sign as the body. The reply is handed back as raw text.
 */
package com.torrovex.cmvideo.chat.request.param;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.CommonsSDK;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.HashMap;
import java.util.Map;

public class BasePostRequest extends SessionManager.BaseSessionHttpMsg2{
    private AsyncActionCallback callback;
    private HashMap<String, String> params = new HashMap();
    private String baseUrl;

    public BasePostRequest(String baseUrl, AsyncActionCallback callback) {
        super(false);
        this.baseUrl = baseUrl;
        this.callback = callback;
    }

    public BasePostRequest(String baseUrl, AsyncActionCallback callback, byte needGenSign) {
        super(false);
        this.baseUrl = baseUrl;
        this.callback = callback;
        addSignature();
    }

    public final BasePostRequest  addParam(String key,String value) {
        this.params.put(key, value);
        return this;
    }

    public final BasePostRequest submit() {
        HashMap<String, String> statMap = CommonsSDK.getStatParams();
        // Stat parameters are added after the caller's, so a caller key with the same name as a
        // stat key is overwritten.
        this.params.putAll(statMap);
        // The callback is attached here rather than in the constructor, so a request that is never
        // submitted has no callback set.
        setCallback(callback);
        build();
        return this;
    }


    /**
     * No parsing is done: the raw response text becomes the result object and the code is always
     * 1, even for empty text.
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
        // There are no GET parameters; everything goes in the signed POST body.
        return null;
    }

    @Override
    public String getPostTextParam() {
        return SignatureGen.sign(params);
    }
}
