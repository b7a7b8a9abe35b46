/*
 * Posts one room id to the "/converse/countRadioData" endpoint and reports only whether the server
 * accepted it; no result object is set. The constructor adds a signature before build.
 * onRawResultContent returns 1 for status 200 and 4 for 404. It returns 2 for an empty body, other
 * statuses or unparseable JSON.
 */
package com.cmcm.letter.message;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.SessionUtil;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportSendStrangerMessage extends SessionManager.BaseSessionHttpMsg2 {
    private String roomId;

    public ReportSendStrangerMessage(String roomId, AsyncActionCallback cb) {
        super(false);
        this.roomId = roomId;
        setCallback(cb);
        addSignature();
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/converse/countRadioData";
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }

    @Override
    public String getPostTextParam() {
        HashMap<String, String> params = new HashMap<>();
        params.put("rid", roomId);
        Map<String, String> paramsTmp = SessionUtil.getLetterMap();
        // SessionUtil.getLetterMap may return null, so its entries are merged only when present.
        // They go in after "rid", so a same-named key would replace it.
        if (paramsTmp != null) {
            params.putAll(paramsTmp);
        }

        return SignatureGen.sign(params);
    }

    @Override
    public int onRawResultContent(String result) {
        if (TextUtils.isEmpty(result)) {
            return 2;
        }

        try {
            JSONObject json = new JSONObject(result);
            // 404 is checked first so it maps to 4 rather than falling into the generic 2 below.
            if (json.optInt("status") == 404) {
                return 4;
            }

            if (json.optInt("status") != 200) {
                return 2;
            }

            return 1;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return 2;
    }
}
