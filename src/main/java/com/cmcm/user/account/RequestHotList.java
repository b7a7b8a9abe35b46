/*
 * Generic POST request to a caller-given URL whose body is the caller's params signed through
 * SignatureGen. When the response's code is 0, it passes the raw response text on as the result.
 */
package com.cmcm.user.account;

import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The base URL and params are given to the constructor by subclasses or package code, before the
 * request is built.
 */
public class RequestHotList extends SessionManager.BaseSessionHttpMsg2 {
    private String baseUrl;
    private HashMap<String, String> params;

    @Override
    public String getBaseUrl() {
        return baseUrl;
    }

    @Override
    protected String getPostTextParam() {
        return SignatureGen.signParams(params);
    }

    @Override
    protected Map<String, String> getGetTextParam() {
        return null;
    }

    /**
     * A JSON object without a code field reads as 0 and so counts as success; the stored result is
     * the unparsed content string.
     */
    protected int onRawResultContent(String content) {
        try {
            JSONObject obj = new JSONObject(content);
            int code = obj.optInt("code");
            if (code == 0) {
                setResultObject(content);
                return 1;
            } else {
                return 2;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return 2;
        }
    }

    /**
     * Unlike the other messages here, it neither sets a callback nor calls build().
     */
    protected RequestHotList(String baseUrl, HashMap<String, String> params) {
        super(false);
        this.baseUrl = baseUrl;
        this.params = params;
    }
}
