/*
 * Reports this device's FCM registration token to the push server as a POST request and reads back
 * whether the server accepted it. getPostTextParam builds the form body from the current token,
 * the previously stored token and the stored register time, together with the reason and platform
 * given to the constructor. onRawResultContent turns the JSON reply into 1 for success or 2 for
 * failure. After the first failure it sets useBackupHost and sends this same object again, so
 * getBaseUrl then returns the fixed backup address.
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

public class FcmReportRegMessage extends SessionManager.BaseSessionHttpMsg2 {
    /**
     * Never changed, so the regtime field is always added to the body.
     */
    private int regType = 5;
    private int flag = 1;
    private int reason;
    private String platform;
    private String token;
    /**
     * Starts false and is set true once, by the first failed reply; both getBaseUrl and the retry
     * check read it.
     */
    private boolean useBackupHost;


    /**
     * build() runs last, after the token, reason, platform and callback have been set on this
     * instance.
     */
    public FcmReportRegMessage(String token, int reason, String platform, AsyncActionCallback callback) {
        super(true);
        this.token = token;
        this.reason = reason;
        this.platform = platform;
        setCallback(callback);
        build();
    }


    /**
     * Uses the configured API host until a failure sets useBackupHost, and the fixed backup URL
     * after that.
     */
    @Override
    public String getBaseUrl() {
        String url;
        if (!useBackupHost) {
            url = HostDefine.getApiHost() + "/rpc/gcm/report";
        } else {
            url = "https://push-backup.example/rpc/gcm/report";
        }
        return url;
    }
    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }

    /**
     * Appends extra fields to the device base parameters, and each field starts with '&'. If the
     * preferences are unavailable, regId and oldRegId stay null and registerTime stays 0, so only
     * regtime=0, reason, platform and pkg are added. The stored time is in milliseconds and is
     * sent in whole seconds, for example 1500000 becomes regtime=1500.
     */
    @Override
    public String getPostTextParam() {
        PushConfigManager sp = PushConfigManager.getInstance(BloodEyeApplication.getInstance());
        long registerTime = 0;
        String regId = null, oldRegId = null;
        if (sp != null) {
            regId = FcmManager.getInstance().getToken2();
            oldRegId = sp.getString("push_fcm_token_old", "");
            registerTime = sp.getLong("push_fcm_register_time");
        }

        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(regId)) {
            sb.append("&regid=");
            sb.append(regId);
            LogHelper.d("FcmReportRegMessage", "getPostTextParam" + " ->regid = " + regId);
        }

        // The old token is sent only when it is non-empty and differs from the current one, so an
        // unchanged token is not reported twice.
        if (!TextUtils.isEmpty(oldRegId)) {
            if (!oldRegId.equals(regId)) {
                sb.append("&oregid=");
                sb.append(oldRegId);
                LogHelper.d("FcmReportRegMessage", "getPostTextParam" + " ->oregid = " + oldRegId);
            }
        }

        if (regType == 5) {
            sb.append("&regtime=");
            sb.append(registerTime / 1000);
        }
        sb.append("&reason=").append(reason).append("&platform=").append(platform).append("&pkg=").append(Commons.getCommonsSdkId());
        String s = DeviceParams.getBaseParams(BloodEyeApplication.getInstance());
        s = s + sb.toString();
        LogHelper.d("FcmReportRegMessage", "getPostTextParam" + " ->s = " + s);
        return s;

    }


    /**
     * An empty reply, or JSON that fails to parse, leaves res at 2. A reply without "code" counts
     * as success, because optInt returns 0 when the key is absent.
     */
    @Override
    public int onRawResultContent(String content) {
        LogHelper.d("FcmReportRegMessage", "onRawResultContent ->content = " + content);
        int res = 2;
        try {
            if (!TextUtils.isEmpty(content)) {
                JSONObject json = new JSONObject(content);
                int code = json.optInt("code");
                if (code == 0) {
                    res = 1;
                } else {
                    res = 2;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Retries only once: the flag is already true on the second reply, so a second failure is
        // just returned.
        if (!useBackupHost && res != 1) {
            //请求失败时切换到备用域名重试一次
            useBackupHost = true;
            HttpManager.getInstance().send(this);
        }
        return res;
    }
}
