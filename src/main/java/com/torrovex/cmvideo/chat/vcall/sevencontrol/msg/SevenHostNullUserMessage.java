/*
 * Issues a signed request to the SetSevenNullTqavUser endpoint carrying only the vid as a GET
 * parameter, with no POST body text, and maps the reply's status to an int code. The constructor
 * assigns vid before addSignature, setCallback and build.
 */
package com.torrovex.cmvideo.chat.vcall.sevencontrol.msg;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SevenHostNullUserMessage extends SessionManager.BaseSessionHttpMsg2 {

    private String vid;

    public SevenHostNullUserMessage(String vid, AsyncActionCallback callback) {
        super(true);
        this.vid = vid;
        addSignature();
        setCallback(callback);
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/tqav/SetSevenNullTqavUser";
    }

    @Override
    public Map<String, String> getGetTextParam() {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("vid", this.vid);
        return paramsMap;
    }

    @Override
    public String getPostTextParam() {
        return null;
    }

    /**
     * Returns 1 only when status is 200. An empty body, any other status or JSON that fails to
     * parse all return 2, and no result object is set in any case.
     */
    @Override
    public int onRawResultContent(String result) {
        if (TextUtils.isEmpty(result)) {
            return 2;
        }

        try {
            JSONObject data = new JSONObject(result);
            int status = data.optInt("status");
            if (status == 200) {
                return 1;
            } else {
                return 2;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return 2;
    }

}
