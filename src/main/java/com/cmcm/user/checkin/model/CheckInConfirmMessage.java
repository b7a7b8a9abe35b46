/*
 * Sends the daily check-in request to the sign-in endpoint and turns the JSON reply into a
 * CheckInResult for the caller. The constructor stores the callback, adds a signature and allows
 * batching. The HTTP layer reads the URL and body from the overrides and passes the reply text to
 * onRawResultContent. CheckInPresenter treats a return of 1 as success and 2 as failure.
 */
package com.cmcm.user.checkin.model;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.CommonConflict;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;
import com.cmcm.user.checkin.presenter.info.CheckInResult;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckInConfirmMessage extends SessionManager.BaseSessionHttpMsg2 {
    public CheckInConfirmMessage(AsyncActionCallback callback) {
        super(true);
        setCallback(callback);
        addSignature();
        setCanBatch(true);
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/NewSign/signin";
    }

    @Override
    public String getPostTextParam() {
        // In test mode the body carries the current Unix time in seconds, so 1700000000123 ms
        // becomes testime=1700000000. Otherwise the method returns null.
        if (CommonConflict.isTestMode) {
            StringBuilder sb = new StringBuilder();
            try {
                sb.append("testime" + "=" + URLEncoder.encode("" + System.currentTimeMillis() / 1000L, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                // UTF-8 is a charset every Java platform must support, so this branch is not
                // expected to run.
                return "";
            }
            return sb.toString().trim();
        }
        return null;
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }

    @Override
    public int onRawResultContent(String rawResultContent) {
        // A null or empty reply fails at once, without any parsing.
        if (TextUtils.isEmpty(rawResultContent)) {
            return 2;
        }
        try {
            JSONObject jsonObject = new JSONObject(rawResultContent);
            int status = jsonObject.optInt("status");
            if (status == 200) {
                JSONObject jsonData = jsonObject.optJSONObject("data");
                if (jsonData != null) {
                    CheckInResult result = CheckInResult.fromJson(jsonData);
                    if (result != null) {
                        setResultObject(result);
                        return 1;
                    }
                }
            } else if (status == 4011) {
                CheckInResult result = new CheckInResult();
                result.claimed = true;
                setResultObject(result);
                return 1;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached for any other status, a missing data object, a null fromJson result or malformed
        // JSON.
        return 2;
    }
}
