/*
 * Posts a signed request carrying a single flag key and reads the JSON reply. It returns 1 when
 * the top-level status is 200 and data.ok is 1, and 2 in every other case. Unlike the other
 * messages here, the constructor passes true to the base class and does not call build.
 */
package com.cmcm.letter.message;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonFlagMessage extends SessionManager.BaseSessionHttpMsg2 {
    private String flagKey = null;

    public CommonFlagMessage(String flag, AsyncActionCallback callback) {
        super(true);
        this.flagKey = flag;

        setCallback(callback);
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/common/flag";
    }

    @Override
    public String getPostTextParam() {
        HashMap<String, String> map = new HashMap<String, String>();

        // The map holds only the key, so the signed body carries just this one parameter.
        map.put("key", flagKey);

        return SignatureGen.sign(map);
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }

    @Override
    public int onRawResultContent(String responseString) {
        if (TextUtils.isEmpty(responseString)) {
            return 2;
        }

        try {
            JSONObject response = new JSONObject(responseString);
            int stat = response.optInt("status");
            if (stat == 200) {
                // Reads the same top-level status field again, so it always equals stat and this
                // branch runs whenever the outer one does.
                int status = response.optInt("status");
                if (200 == status) {
                    JSONObject bodyNode = response.optJSONObject("data");
                    // For example, {"status":200,"data":{"ok":1}} returns 1. An ok of 0, or any
                    // other value, leads to 2.
                    int ok = bodyNode.optInt("ok");
                    if (1 == ok) {
                        // 1:成功
                        return 1;
                    } else if (0 == ok) {
                        // 0;失败
                        return 2;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 2;
    }
}
