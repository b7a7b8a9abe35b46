/*
 * Signed, batchable request that fetches all switches from the server and keeps only the requested
 * keys. The result object is a map from each requested key present in the response to its raw JSON
 * value, reported with code 1 on status 200 and 2 otherwise.
 */
package com.cmcm.user.switchsetting.message;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("ALL")
public class SwitchQueryMessage extends SessionManager.BaseSessionHttpMsg2 {

    /**
     * These keys are not sent with the request; they only select which entries of the response are
     * kept.
     */
    private List<String> keys;

    public SwitchQueryMessage(List<String> keys, AsyncActionCallback callback) {
        super(true);
        setCallback(callback);
        this.keys = keys;
        // Marks the request as one the HTTP layer may batch with others.
        setCanBatch(true);
        addSignature();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/offon/all";
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }

    @Override
    public String getPostTextParam() {
        return null;
    }

    @Override
    public int onRawResultContent(String resultContent) {
        if (TextUtils.isEmpty(resultContent)) {
            return 2;
        }

        try {
            JSONObject jsonObject = new JSONObject(resultContent);
            int status = jsonObject.optInt("status");
            if (status == 200) {
                JSONObject data = jsonObject.optJSONObject("data");
                HashMap<String, Object> map = new HashMap<>();
                // For keys [a, b] and data {"a":"1","c":"0"} the map is {a:"1"}: keys absent from
                // data are left out, and values keep the JSON type opt returns.
                for (int i = 0; i < keys.size(); i++) {
                    Object obj = data.opt(keys.get(i));
                    if (obj != null) {
                        map.put(keys.get(i), obj);
                    }
                }
                // The map is set and 1 returned even when none of the keys were found and the map
                // is empty.
                setResultObject(map);

                return 1;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return 2;
    }
}
