/*
 * Builds a signed, batchable GET request to the material list endpoint with the user id as its
 * only query parameter and no callback or POST body. Any non-empty response text counts as result
 * 1; empty text gives 2.
 */
package com.cmcm.cmlive.activity;

import android.text.TextUtils;

import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;

import java.util.HashMap;
import java.util.Map;

public class PreloadListMessage extends SessionManager.BaseSessionHttpMsg2 {
    private String uid;

    public PreloadListMessage(String uid) {
        super(false);
        this.uid = uid;
        this.setCallback(null);
        addSignature();
        this.setCanBatch(true);
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/material/getAllList";
    }

    @Override
    public Map<String, String> getGetTextParam() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", uid);
        return params;
    }

    /**
     * The body is not parsed; only whether it is empty decides the code.
     */
    @Override
    public int onRawResultContent(String e) {
        if (TextUtils.isEmpty(e)) {
            return 2;

        }

        return 1;
    }

    @Override
    public String getPostTextParam() {
        return null;
    }
}
