/*
 * Sends a request to the turntable free-voucher endpoint and reports only whether the server
 * answered with status 200. It sends no query or body parameters. The constructor registers the
 * callback and builds the request in one step.
 */
package com.cmcm.game.turnplate.msg;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**点免费转盘
 */
public class FreePlateMessage extends SessionManager.BaseSessionHttpMsg2 {

    public FreePlateMessage(AsyncActionCallback callback){
        super(false);
        addSignature();
        setCallback(callback);
        // build() is the last step, after the signature flag and the callback are in place.
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/turntable/freeVoucher";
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
    public int onRawResultContent(String rawResult) {
        try {
            JSONObject jsonObject = new JSONObject(rawResult);
            int code = jsonObject.optInt("status");
            if (code == 200) {
                return 1;
            } else {
                return 2;
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        return 2;
    }
}
