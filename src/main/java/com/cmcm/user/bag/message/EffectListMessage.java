/*
 * Loads the effect list for a user in a given anchor's context from /user/effectlist and turns it
 * into a map from effect type to ProductEffect. Unlike the bag messages, it passes false to the
 * base constructor and allows batching. It reports success whenever a "data" object is present.
 */
package com.cmcm.user.bag.message;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;
import com.cmcm.user.bag.model.ProductEffect;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EffectListMessage extends SessionManager.BaseSessionHttpMsg2 {

    private String uid;
    private String anchorId;
    private int needInit;

    public EffectListMessage(String uid, String anchorId, int needInit, AsyncActionCallback callback) {
        super(false);
        this.uid = uid;
        this.anchorId = anchorId;
        this.needInit = needInit;
        setCallback(callback);
        setCanBatch(true);
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/user/effectlist";
    }

    @Override
    public Map<String, String> getGetTextParam() {
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("uid", uid);
        paramMap.put("anchorID", anchorId);
        // needInit is sent as its decimal string: 1 becomes "1".
        paramMap.put("needinit", "" + needInit);
        return paramMap;
    }

    @Override
    public String getPostTextParam() {
        return null;
    }

    /**
     * Returns 1 even when the list is missing; effects is then null. A missing "data" object
     * returns 2.
     */
    @Override
    public int onRawResultContent(String content) {
        if (TextUtils.isEmpty(content))
            return 2;
        try {
            JSONObject jsonObject = new JSONObject(content);
            JSONObject dataObj = jsonObject.optJSONObject("data");
            if (dataObj == null)
                return 2;
            JSONArray dataArray = dataObj.optJSONArray("list");
            Result result = new Result();
            result.effects = parseEffects(dataArray);
            // initStatus defaults to 0 when the key is absent.
            result.initStatus = dataObj.optInt("initStatus", 0);

            setResultObject(result);
            return 1;


        } catch (JSONException e) {
            e.printStackTrace();
        }

        return 2;
    }

    /**
     * Returns null for a missing or empty array. Entries that are not objects, that
     * ProductEffect.fromJson returns as null, or whose type is -100 are skipped. The key is the
     * type as a string, so a later entry with the same type replaces the earlier one: types 3, 5,
     * 3 give keys "3" and "5", with "3" holding the third entry.
     */
    private static HashMap<String, ProductEffect> parseEffects(JSONArray headArray) {
        HashMap<String, ProductEffect> effectMap = null;
        if (headArray != null && headArray.length() > 0) {
            effectMap = new HashMap<>();
            for (int i = 0; i < headArray.length(); i++) {
                JSONObject effectJson = headArray.optJSONObject(i);
                if (effectJson != null) {
                    ProductEffect effect = ProductEffect.fromJson(effectJson);
                    if (effect != null && effect.type != -100) {
                        effectMap.put("" + effect.type, effect);
                    }
                }
            }
        }
        return effectMap;
    }


    /**
     * effects may be null as described above; initStatus echoes the server value.
     */
    public static class Result {
        public Map<String, ProductEffect> effects;
        public int initStatus;
    }
}
