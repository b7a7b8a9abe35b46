/*
 * Describes a session HTTP request that asks the "/Share/morelive" endpoint for one page of
 * entries. The constructor stores the callback, adds a signature and calls build(). The page and
 * page_size values are signed through SignatureGen and sent as POST text. The response body is
 * parsed into a JSONObject that becomes the result object.
 */
package com.cmcm.cmlive.activity;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ReplayVideoListMessage extends SessionManager.BaseSessionHttpMsg2 {
    /**
     * Fixed at the first page with 18 entries, since nothing in this class changes either value.
     */
    private int pageNumber = 1;

    private int pageSize = 18;

    public ReplayVideoListMessage(AsyncActionCallback callback) {
        super(true);
        setCallback(callback);
        addSignature();

        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/Share/morelive";
    }

    @Override
    public String getPostTextParam() {
        HashMap<String, String> param = new HashMap<>();
        param.put("page", "" + pageNumber);
        param.put("page_size", "" + pageSize);
        // Both numbers are sent as decimal strings, for example page "1" and page_size "18",
        // before being signed.
        return SignatureGen.buildSignedParams(param);
    }

    @Override
    public int onRawResultContent(String content) {
        // Empty content or unparsable JSON returns 2 (failure).
        if (TextUtils.isEmpty(content)) {
            return 2;
        }
        try {
            // The parsed object is stored only when parsing succeeds, and then 1 is returned as
            // success.
            setResultObject(new JSONObject(content));
        } catch (JSONException e) {
            e.printStackTrace();
            return 2;
        }

        return 1;
    }

    @Override
    public Map<String, String> getGetTextParam() {
        // Supplies no GET parameters; the paging values travel only in the POST text.
        return null;
    }
}
