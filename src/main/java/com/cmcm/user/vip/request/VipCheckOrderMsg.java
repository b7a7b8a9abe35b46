/*
 * Posts an order code and a receipt to the subscribe verify endpoint and maps the reply to a
 * result code. The body is built by hand as code=...&receipt=..., and onRawResultContent returns 1
 * only when the JSON has status 200, and 2 otherwise.
 */
package com.cmcm.user.vip.request;

import android.text.TextUtils;

import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VipCheckOrderMsg extends SessionManager.BaseSessionHttpMsg2 {

    private String orderCode;
    private String receipt;

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/subscribe/verify";
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }

    @Override
    public String getPostTextParam() {
        StringBuilder builder = new StringBuilder();
        // A null orderCode or receipt is appended as the text "null".
        builder.append("code=");
        builder.append(orderCode);
        builder.append("&receipt=");
        builder.append(receipt);
        return builder.toString();
    }

    @Override
    public int onRawResultContent(String s) {
        // An empty or null body, malformed JSON, and a missing or different status all end in 2.
        // optInt reads a missing status as 0.
        if (TextUtils.isEmpty(s)) {
            return 2;
        }

        try {
            JSONObject jsonObject = new JSONObject(s);
            if(jsonObject.optInt("status") == 200){
                return 1;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return 2;
    }

    protected VipCheckOrderMsg() {
        super(false);
    }
}
