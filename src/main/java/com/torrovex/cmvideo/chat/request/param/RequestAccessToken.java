/*
 * POST request for an access token. The body holds userId, name and portraitUri plus the SDK stat
 * parameters, signed by SignatureGen. The reply is handed back as raw text with code 1. The
 * constructor is protected and assigns none of the fields; getBaseUrl and the body read them as
 * they stand when the request is built.
 */
package com.torrovex.cmvideo.chat.request.param;

import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.AppUtil;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.HashMap;
import java.util.Map;
import com.cmcm.live.utils.CommonsSDK;

public class RequestAccessToken  extends SessionManager.BaseSessionHttpMsg2 {

    private String baseUrl;
    private String userId;
    private String name;
    private String portraitUri;

    protected RequestAccessToken() {
        super(false);
    }

    /**
     * No parsing is done: the raw text becomes the result and the code is always 1.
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
        String userId = this.userId;
        String name = this.name;
        String portraitString = this.portraitUri;
        HashMap<String, String> params = new HashMap<>();
        // HashMap accepts null values, so an unset field is put in the map as null rather than
        // left out.
        params.put("userId", userId);
        params.put("name", name);
        params.put("portraitUri", portraitString);
        HashMap<String, String> systemParams = CommonsSDK.getStatParams();
        // Stat parameters are added last, so a stat key with the same name as one of the three
        // fields would overwrite it.
        if(systemParams != null){
            params.putAll(systemParams);
        }
        String sign = SignatureGen.sign(params);

        return sign;
    }
}
