/*
 * Deselects a bag effect by attribute id through GET /bag/unChose for the current account, and
 * parses the server's echo of the item into a Result.
 */
package com.cmcm.user.bag.message;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.account.SessionManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UnChoseEffectMessage extends SessionManager.BaseSessionHttpMsg2 {

    private String attrId;

    public UnChoseEffectMessage(String attrId, AsyncActionCallback callback) {
        super(true);
        this.attrId = attrId;
        setCallback(callback);
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/bag/unChose";
    }

    @Override
    public Map<String, String> getGetTextParam() {
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("uid", AccountManager.getInstance().getUserId());
        paramMap.put("attr_id", attrId);
        return paramMap;
    }

    @Override
    public String getPostTextParam() {
        return null;
    }

    @Override
    public int onRawResultContent(String content) {
        // Success (1) requires a non-empty data.id. A missing "data" object yields
        // failure (2).
        if (TextUtils.isEmpty(content))
            return 2;
        try {
            JSONObject jsonObject = new JSONObject(content);
            // getJSONObject throws JSONException when data is absent or not an object; the catch
            // below turns that into the failure return, where the sibling messages use a null
            // check instead.
            JSONObject dataObj = jsonObject.getJSONObject("data");
            Result result = new Result();
            // A missing id becomes "" and fails the check below; type and effect default to 0.
            result.id = dataObj.optString("id");
            result.type = dataObj.optInt("type");
            result.img = dataObj.optString("img");
            result.effect = dataObj.optInt("effect");

            if (!TextUtils.isEmpty(result.id)) {
                setResultObject(result);
                return 1;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return 2;
    }

    /**
     * Same shape as ChoseEffectMessage.Result, delivered only when id is non-empty.
     */
    public static class Result {
        public String id;
        public int type;
        public String img;
        public int effect;
    }
}
