/*
 * Asks the setposter endpoint to set one poster image, identified by its URL, for the current
 * user. The constructor stores the URL before build(). The POST body is the signed user id and
 * URL. onRawResultContent logs the raw reply and returns 1 only on a JSON status of 200, and
 * success carries a null result object.
 */
package com.cmcm.user.account;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.ralviria.recordlib.service.util.LogHelper;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PosterSetMessage extends SessionManager.BaseSessionHttpMsg2 {
    private String posterUrl;

    public PosterSetMessage(String url, AsyncActionCallback callback) {
        super(false);
        this.posterUrl = url;
        setCallback(callback);
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/home/setposter";
    }

    @Override
    protected String getPostTextParam() {
        Map<String, String> params = new HashMap();
        // The user id is read from AccountManager when the body is built, not when the message is
        // constructed.
        params.put("tuid", AccountManager.getInstance().getUserId());
        params.put("url", this.posterUrl);
        return SignatureGen.sign(params);
    }

    @Override
    protected int onRawResultContent(String resultContent) {
        LogHelper.d("PosterSetMessage", "onRawResultContent = " + resultContent);
        // An empty body, malformed JSON or a status other than 200 gives 2; JSON parse errors are
        // printed and not passed on to the caller.
        if (TextUtils.isEmpty(resultContent)) {
            return 2;
        }
        try {
            if (new JSONObject(resultContent).optInt("status") != 200) {
                return 2;
            }
            setResultObject(null);
            return 1;
        } catch (JSONException e) {
            e.printStackTrace();
            return 2;
        }
    }

    @Override
    protected Map<String, String> getGetTextParam() {
        return null;
    }
}
