/*
 * Builds an HTTP GET request for the PK live list at the API base URL plus "/livePk/pklistv2". The
 * constructor stores the page arguments, fixes the page size at 30, sets the callback, and then
 * calls addSignature and build. The request sends page_size and page_index, and onRawResultContent
 * stores the response body as a JSONObject.
 */
package com.cmcm.game.pkgame.message;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP接口，用于拉取PK直播列表
 */
public class PKVideoListMessage extends SessionManager.BaseSessionHttpMsg2 {

    private int listType;
    private int pageIndex;
    private int pageSize;

    /**
     * @param pageIndex:第几页
     */
    public PKVideoListMessage(int listType, int pageIndex, AsyncActionCallback userOpCallback) {
        super(true);
        this.listType = listType;
        this.pageIndex = pageIndex;
        // Fixed page size, sent as "page_size".
        this.pageSize = 30;

        setCallback(userOpCallback);
        addSignature();
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/livePk/pklistv2";
    }

    @Override
    public Map<String, String> getGetTextParam() {
        Map<String, String> textParams = new HashMap<>();
        textParams.put("page_size", "" + pageSize);
        textParams.put("page_index", "" + pageIndex);
        // Only the page size and page index are sent.
        return textParams;
    }

    @Override
    public int onRawResultContent(String body) {
        // An empty body yields 2 and sets no result object.
        if (TextUtils.isEmpty(body)) {
            return 2;
        }

        try {
            setResultObject(new JSONObject(body));
            // 1 is returned only after the body parses into a JSONObject, and a parse error yields
            // 2.
            return 1;
        } catch (JSONException e) {
            e.printStackTrace();
            return 2;
        }
    }

    @Override
    public String getPostTextParam() {
        // No POST body.
        return null;
    }

}
