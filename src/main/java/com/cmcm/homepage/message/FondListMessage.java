/*
 * Requests the fond list from the API base URL's /fond/getFondList path with no query or body
 * parameters, and passes the raw response text to the callback as the result object.
 */
package com.cmcm.homepage.message;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;

import java.util.Map;

public class FondListMessage extends SessionManager.BaseSessionHttpMsg2 {

    public FondListMessage(AsyncActionCallback callback) {
        super(true);
        setCallback(callback);
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/fond/getFondList";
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
        // An empty body counts as failure (2); any non-empty text is success (1), stored without
        // parsing.
        if (TextUtils.isEmpty(s)) {
            return 2;
        }
        setResultObject(s);
        return 1;
    }
}
