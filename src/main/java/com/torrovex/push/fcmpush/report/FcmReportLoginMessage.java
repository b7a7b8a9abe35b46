/*
 * Reports the device's FCM token together with an open id and sso token to the user device
 * endpoint, with one retry to a fixed fallback host. Its fields are set and then build() runs. The
 * body is assembled from stored config and these fields, and onRawResultContent maps the reply to
 * 1 or 2. Type 2 is sent as action 2 and also blanks the stored open id and token while the body
 * is built; any other type is sent as action 1.
 */
package com.torrovex.push.fcmpush.report;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cmcm.BloodEyeApplication;
import com.cmcm.http.check.HostDefine;
import com.cmcm.live.utils.Commons;
import com.cmcm.user.account.SessionManager;
import com.ralviria.recordlib.service.util.LogHelper;
import com.torrovex.push.common.utils.DeviceParams;
import com.torrovex.push.common.utils.PushConfigManager;
import com.torrovex.push.fcmpush.manager.FcmManager;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FcmReportLoginMessage extends SessionManager.BaseSessionHttpMsg2 {
    /**
     * Set to true before the single resend, after which getBaseUrl returns the fallback address.
     */
    private boolean retried;

    private int reportType;
    private String openId;
    private String ssoToken;

    public FcmReportLoginMessage(int reportType, String openId, String ssoToken, AsyncActionCallback callback) {
        super(true);
        this.reportType = reportType;
        this.openId = openId;
        this.ssoToken = ssoToken;
        this.setCallback(callback);
        build();
    }

    public String getBaseUrl() {
        if (!retried) {
            return new StringBuilder().append(HostDefine.getApiHost()).append("/rpc/user/device").toString();
        } else {
            return "https://push-report.example/rpc/user/device";
        }
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }

    /**
     * Building the body has a side effect: for reportType 2 the stored open id and sso token are
     * cleared here, before any reply arrives.
     */
    public String getPostTextParam() {
        String regid = "";

        PushConfigManager pushConfigManager = PushConfigManager.getInstance(BloodEyeApplication.getInstance());
        if (pushConfigManager != null) {
            // The token is read only when the config manager exists; otherwise regid stays "" and
            // is left out of the body.
            regid = FcmManager.getInstance().getToken2();
            if (reportType == 2) {
                pushConfigManager.putString("push_fcm_open_id", "");
                pushConfigManager.putString("push_fcm_sso_token", "");

            }
        }
        String commonArgs = DeviceParams.getCommonArgs(BloodEyeApplication.getInstance());
        StringBuilder stringBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(regid)) {
            stringBuilder.append("&regid=").append(regid);
            LogHelper.d("FcmReportLoginMessage", "getPostTextParam -> regid = " + regid);
        }


        if (!TextUtils.isEmpty(this.openId)) {
            stringBuilder.append("&openid=").append(this.openId);
            LogHelper.d("FcmReportLoginMessage", "getPostTextParam -> openid = " + this.openId);
        }

        if (!TextUtils.isEmpty(this.ssoToken)) {
            stringBuilder.append("&sso_token=").append(this.ssoToken);
            LogHelper.d("FcmReportLoginMessage", "getPostTextParam -> sso_token = ***");
        }
        // The stored milliseconds become whole seconds, so 5,999 ms gives regtime=5. The value
        // stays 0 when the config manager is missing.
        long registerTime = 0;
        if (pushConfigManager != null) {
            registerTime = pushConfigManager.getLong("push_fcm_register_time");
        }
        stringBuilder.append("&regtime=").append(registerTime / 1000);

        // Only 2 maps to 2; every other reportType, including 0, is sent as 1.
        stringBuilder.append("&action=").append(reportType == 2 ? 2 : 1);
        stringBuilder.append("&pkg=").append(Commons.getCommonsSdkId());

        String s = commonArgs + stringBuilder.toString();
        // Each occurrence of a non-empty token in the logged body is replaced by "***".
        LogHelper.d("FcmReportLoginMessage", "getPostTextParam -> s = " + (TextUtils.isEmpty(this.ssoToken) ? s : s.replace(this.ssoToken, "***")));
        return s;

    }

    /**
     * Same rule as the action report: code 0, or no code key at all, means success. Empty or bad
     * JSON means failure and triggers the one resend.
     */
    public int onRawResultContent(String content) {
        LogHelper.d("FcmReportLoginMessage", "onRawResultContent -> conteng = " + content);
        int ret = 2;
        try {
            if (!TextUtils.isEmpty(content)) {
                JSONObject jSONObject = new JSONObject(content);
                int code = jSONObject.optInt("code");
                if (code == 0) {
                    ret = 1;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Retry once against the fallback host
        if (!retried && ret != 1) {
            retried = true;
            HttpManager.getInstance();
            HttpManager.send(this);
        }
        return ret;
    }
}
