/*
 * Tries to grab a red packet by id through the API's redPacket/grab path and hands the parsed JSON
 * object to the callback. The id is signed together with the stat parameters.
 */
package com.torrovex.cmvideo.chat.request.param;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.CommonsSDK;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SnatchBonusMessage extends SessionManager.BaseSessionHttpMsg2 {
    private String redPacketId;

    public SnatchBonusMessage(String redPacketId, AsyncActionCallback callback) {
        super(false);
        setCallback(callback);

        this.redPacketId = redPacketId;
        build();
    }

    @Override
    public String getPostTextParam() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("redPacketId", redPacketId);
        HashMap<String, String> newParams = CommonsSDK.getStatParams();
        // Stat parameters are merged after redPacketId, so a stat key with the same name would
        // replace it.
        params.putAll(newParams);
        String newParamsStr = SignatureGen.buildSignedParams(params);
        return newParamsStr;
    }

    // status 3000001 is passed on as the result code
    @Override
    public int onRawResultContent(String content) {
        int status = 0;
        JSONObject jObject = null;
        // An empty or null body gives status 2 with a null result object.
        if (!TextUtils.isEmpty(content)) {
            try {
                jObject = new JSONObject(content);
                int cstatus = jObject.optInt("status");
                // Every status other than 3000001 is reported as 1, including a missing status,
                // which reads as 0. For example, {"status":3000001} returns 3000001 and
                // {"status":200} returns 1.
                status = cstatus == 3000001?cstatus:1;
            } catch (JSONException e) {
                status = 2;
                e.printStackTrace();
            }
        } else {
            status = 2;
        }

        // After a parse failure jObject is still null, so the callback sees a null result with
        // status 2.
        setResultObject(jObject);

        return status;
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl()+"/redPacket/grab";
    }
}
