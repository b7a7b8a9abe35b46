/*
 * Fetches home-page dialog info from /dialog/getDialogInfo and parses the reply's data object into
 * a Result holding an int type and a dataStr string. Empty text, a missing data object or
 * malformed JSON all report failure (2).
 */
package com.cmcm.homepage.message;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HomePageDialogMessage extends SessionManager.BaseSessionHttpMsg2 {


    public HomePageDialogMessage(AsyncActionCallback callback) {
        super(false);
        setCallback(callback);
        // Unlike the fond messages, this one is batchable and has a retry count of 1.
        setCanBatch(true);
        setRetry(1);
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/dialog/getDialogInfo";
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
    public int onRawResultContent(String s) {
        if (TextUtils.isEmpty(s)) {
            return 2;
        }

        try {
            JSONObject o = new JSONObject(s);
            // A missing or non-object data field fails; inside it, a missing type becomes 0 and a
            // missing dataStr becomes an empty string through the opt defaults.
            JSONObject data = o.optJSONObject("data");
            if (data == null) {
                return 2;
            }
            HomePageDialogMessage.Result
                    result = new HomePageDialogMessage.Result();
            result.type = data.optInt("type");
            result.dataStr = data.optString("dataStr");
            setResultObject(result);

        } catch (JSONException e) {
            e.printStackTrace();
            return 2;
        }

        return 1;
    }

    public static class Result {
        public int type;
        public String dataStr;
    }
}
