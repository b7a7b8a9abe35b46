/*
 * Requests programme analysis statistics and turns the response's data object into an
 * OfficialResultInfo for the callback. The constructor prepares the request in order: signature,
 * callback, then build. Neither query nor body parameters are sent. onRawResultContent returns 1
 * when it has set a result object and 2 otherwise, and OfficialEndResultDialog only fills its
 * counters on code 1.
 */
package com.torrovex.cmvideo.chat.official.live.msg;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.official.live.bo.OfficialResultInfo;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OfficialChannelAnalysisMessage extends SessionManager.BaseSessionHttpMsg2 {

    public OfficialChannelAnalysisMessage(AsyncActionCallback callback) {
        super(true);
        addSignature();
        setCallback(callback);
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/programme/analysis";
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
        if (TextUtils.isEmpty(rawResult)) {
            return 2;
        }
        try {
            JSONObject jo = new JSONObject(rawResult);
            JSONObject dataJson = jo.optJSONObject("data");
            // A missing data object and a parse failure both fall through to the final return of
            // 2, so no result object is set in either case.
            OfficialResultInfo resultInfo = dataJson == null ? null : OfficialResultInfo.fromJson(dataJson);
            if (resultInfo != null) {
                setResultObject(resultInfo);
                return 1;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 2;
    }
}
