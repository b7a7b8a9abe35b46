/*
 * Requests the user's VIP state with type 26 as a GET parameter and no body. request() creates the
 * message, whose constructor sets the callback, marks it batchable and builds it; request() then
 * tags the message and sends it through HttpManager. A reply with code 0 is handed to
 * VipState.parse, the parsed state is stored as the result, and 1 is returned. Any other code, or
 * invalid JSON, returns 2.
 */
package com.cmcm.user.vip.request;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VipStateHttp extends SessionManager.BaseSessionHttpMsg2 {

    private VipStateHttp(AsyncActionCallback callback) {
        super(false);
        this.setCallback(callback);
        this.setCanBatch(true);
        this.build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/user/vipstate";
    }

    @Override
    public Map<String, String> getGetTextParam() {
        Map<String, String> parm = new HashMap<>();
        parm.put("type", "26");
        return parm;
    }

    @Override
    public String getPostTextParam() {
        return null;
    }

    @Override
    public int onRawResultContent(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            int status = jsonObject.optInt("code");
            // A missing code reads as 0 and is treated the same as code 0.
            if (status == 0) {
                setResultObject(VipState.parse(json));
                return 1;
            } else {
                return 2;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return 2;
    }


    public static void request(AsyncActionCallback callback, String tag) {
        VipStateHttp msg = new VipStateHttp(callback);
        msg.setTag(tag);
        HttpManager.getInstance();
        HttpManager.send(msg);
    }
}
