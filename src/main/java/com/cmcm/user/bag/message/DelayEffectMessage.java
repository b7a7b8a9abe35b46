/*
 * Extends a bag effect's duration through GET /bag/extend, sending the current account's uid and
 * the attribute id, and parses the updated item into a Result. Alongside id, type and effect, the
 * reply carries the remaining time and the user's current gold.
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

public class DelayEffectMessage extends SessionManager.BaseSessionHttpMsg2 {
    private String attrId;

    public DelayEffectMessage(String attrId, AsyncActionCallback callback) {
        super(true);
        this.attrId = attrId;
        setCallback(callback);
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/bag/extend";
    }

    /**
     * uid comes from AccountManager at the moment the parameters are built, not from the
     * constructor.
     */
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
        // Returns 1 only if data.id is non-empty. status defaults to 0 when absent. A missing
        // "data" object returns 2.
        if (TextUtils.isEmpty(content))
            return 2;
        try {
            JSONObject jsonObject = new JSONObject(content);
            JSONObject dataObj = jsonObject.optJSONObject("data");
            if (dataObj == null)
                return 2;
            Result result = new Result();
            // Missing numeric fields default to 0 through optInt; a missing id becomes "" and
            // fails the check below.
            result.id = dataObj.optString("id");
            result.status = dataObj.optInt("status", 0);
            result.type = dataObj.optInt("type");
            result.effect = dataObj.optInt("effect");
            result.remainTime = dataObj.optInt("remainTime");
            result.curGold = dataObj.optInt("curGold");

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
     * Delivered only when id is non-empty. remainTime and curGold are copied as the server sends
     * them, with no unit conversion.
     */
    public static class Result {
        public String id;
        public int type;
        public int effect;
        public int remainTime;
        public int curGold;
        public int status = 0;
    }
}
