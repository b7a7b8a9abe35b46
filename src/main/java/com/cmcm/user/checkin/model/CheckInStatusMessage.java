/*
 * Fetches the user's check-in status from the status endpoint and hands the parsed CheckInInfo to
 * the callback. Construction, test-mode body and result codes follow the same pattern as
 * CheckInConfirmMessage. CheckInPresenter.requestCheckInStatus sends it and forwards only a code
 * of 1 that carries a CheckInInfo.
 */
package com.cmcm.user.checkin.model;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.CommonConflict;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;
import com.cmcm.user.checkin.presenter.info.CheckInInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckInStatusMessage extends SessionManager.BaseSessionHttpMsg2 {
    public CheckInStatusMessage(AsyncActionCallback callback) {
        super(true);
        setCallback(callback);
        addSignature();
        setCanBatch(true);
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/NewSign/status";
    }

    @Override
    public String getPostTextParam() {
        // The test-mode body holds the current time in whole seconds as testime. Outside test mode
        // the method returns null.
        if (CommonConflict.isTestMode) {
            StringBuilder sb = new StringBuilder();
            try {
                sb.append("testime" + "=" + URLEncoder.encode("" + System.currentTimeMillis() / 1000L, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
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
        // A null or empty reply is treated as failure without parsing.
        if (TextUtils.isEmpty(rawResultContent)) {
            return 2;
        }
        try {
            JSONObject jsonObject = new JSONObject(rawResultContent);
            int status = jsonObject.optInt("status");
            // Only status 200 with a data object that CheckInInfo.fromJson accepts succeeds.
            // Unlike the confirm message, no other status is mapped to success.
            if (status == 200) {
                JSONObject jsonData = jsonObject.optJSONObject("data");
                if (jsonData != null) {
                    CheckInInfo info = CheckInInfo.fromJson(jsonData);
                    if (info != null) {
                        setResultObject(info);
                        return 1;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Reached for any other status, a missing data object, a null fromJson result or malformed
        // JSON.
        return 2;
    }
}
