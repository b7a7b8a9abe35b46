/*
 * Sends a request to a caller-supplied URL with no GET or POST parameters and no signature, and
 * ignores the reply content, returning 0 for any body.
 */
package com.cmcm.letter.message;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.http.check.HostDefine;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;

import java.util.Map;

public class PingLetterServerMessage extends SessionManager.BaseSessionHttpMsg2 {

    /**
     * These URLs are computed once at class initialisation; pingIndexUrl and backupPingIndexUrl
     * come from the same expression.
     */
    public static final String pingUrl = ServerAddressUtils.getApiBaseUrl() + "/ping";
    public static final String pingIndexUrl = HostDefine.replaceHost("https://api.example") + "/ping/index";
    public static final String backupPingIndexUrl = HostDefine.replaceHost("https://api.example") + "/ping/index";

    private String baseUrl;

    public PingLetterServerMessage(String url) {
        super(false);
        // The callback reads baseUrl only when it runs, so assigning baseUrl after setCallback
        // still gives it the URL.
        setCallback(new AsyncActionCallback() {
            @Override
            public void onResult(final int errCode, Object data) {
                new StringBuilder().append(baseUrl).append(" Result\uff1a").append(errCode);
            }
        });
        baseUrl = url;
        build();
    }

    public String getBaseUrl() {
        return this.baseUrl;
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }

    public String getPostTextParam() {
        return null;
    }

    public int onRawResultContent(String content) {
        return 0;
    }

}
