/*
 * Reports a failed payment to /orderMsg/errorNotify with a fixed type, the order code and the
 * error code and message. The callback is set to null, so the reply is parsed and stored but no
 * caller is handed it through a callback.
 */
package com.cmcm.user.message;

import android.text.TextUtils;

import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayFailedMessage extends SessionManager.BaseSessionHttpMsg2 {
    private int errCode;
    private String errMsg;
    private String code;
    /**
     * Always 1 and sent as the string "1".
     */
    private int type = 1;

    public PayFailedMessage(String code, int errCode, String errMsg) {
        super(true);
        this.code = code;
        this.errCode = errCode;
        this.errMsg = errMsg;
        setCallback(null);
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/orderMsg/errorNotify";
    }

    @Override
    public int onRawResultContent(String rawContent) {
        if (TextUtils.isEmpty(rawContent)) {
            return 2;
        }
        try {
            JSONObject json = new JSONObject(rawContent);
            json.optJSONObject("data");
            setResultObject(json);
            return 1;
        } catch (JSONException e) {
            e.printStackTrace();
            return 2;
        }
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }

    @Override
    public String getPostTextParam() {
        Map<String, String> params = new HashMap();
        params.put("type", "" + this.type);
        params.put("code", this.code);
        params.put("err_msg", this.errMsg);
        // The error code is sent as text, so -1 becomes "-1".
        params.put("err_code", this.errCode + "");
        return SignatureGen.signParams(params);
    }
}
