/*
 * Sends a livePk thank-you to a target user for one PK. The target and PK id go out as GET
 * parameters with no POST body, and the reply counts as success only on status 200, which returns
 * 1.
 */
package com.cmcm.game.pkgame.net;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PKGameThanksMessage extends SessionManager.BaseSessionHttpMsg2{
    private String target;
    private String pkId;

    public PKGameThanksMessage(String target, String pkId, AsyncActionCallback callback) {
        super(true);
        this.target = target;
        this.pkId = pkId;
        addSignature();
        setCallback(callback);
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/livePk/thank";
    }

    @Override
    public String getPostTextParam() {
        return null;
    }

    @Override
    public Map<String, String> getGetTextParam() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("target", target);
        // This endpoint takes the PK id under the key pk_id, unlike the pkid key used by the other
        // livePk requests here.
        map.put("pk_id", pkId);
        return map;
    }

    @Override
    public int onRawResultContent(String json) {
        if (TextUtils.isEmpty(json)) {
            return 2;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            int status = jsonObject.optInt("status");
            // Nothing in the reply beyond status is read; an empty body or malformed JSON returns
            // 2.
            if (status == 200) {
                return 1;
            } else {
                return 2;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return 2;
        }
    }
}
