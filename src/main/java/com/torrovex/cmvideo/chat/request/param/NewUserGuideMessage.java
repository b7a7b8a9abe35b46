/*
 * GET request asking whether the user given as tuid is a new user. Unlike the other messages in
 * this package, it passes true to the base constructor. The constructor attaches the callback,
 * enables batching and builds the message. The reply's data object is read into a Result with a
 * new-user flag and a gold total.
 */
package com.torrovex.cmvideo.chat.request.param;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NewUserGuideMessage extends SessionManager.BaseSessionHttpMsg2{
    private String userId;
    public NewUserGuideMessage(String userId, AsyncActionCallback callback) {
        super(true);
        this.userId = userId;
        setCallback(callback);
        setCanBatch(true);
        build();
    }

    @Override
    public int onRawResultContent(String resultContent) {
        // Empty or null text returns 2 without setting a result object.
        if(TextUtils.isEmpty(resultContent)) {
            return 2;
        }

        try{
            JSONObject jo = new JSONObject(resultContent);
            // A missing or non-object data field throws JSONException, which is caught below and
            // gives code 2.
            JSONObject dataJo = jo.getJSONObject("data");
            Result info = new Result();
            if(dataJo == null) {
                info = null;
            } else {
                // Only the exact value 1 counts as new; 0, any other number or an absent key all
                // give false.
                info.isNew = dataJo.optInt("isNew", 0) == 1;
                // Defaults to -1, not 0, so a missing totalGold can be told apart from a real
                // zero. Example: {"data":{"isNew":1}} gives isNew true and totalGold -1.
                info.totalGold = dataJo.optInt("totalGold", -1);
            }
            if (info != null) {
                setResultObject(info);
                return 1;
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }

        return 2;
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/user/isNewUser";
    }

    @Override
    public Map<String, String> getGetTextParam() {
        Map params = new HashMap();
        params.put("tuid", userId);
        return params;
    }



    @Override
    public String getPostTextParam() {
        return null;
    }

    public static class Result{
        public boolean isNew;
        public int totalGold;
    }
}
