/*
 * Describes one HTTP report of a push action to the gcm taskback endpoint, with a single retry.
 * The constructor fills the fields and calls build(). getBaseUrl and getPostTextParam supply the
 * address and the form body. onRawResultContent maps the reply to 1 for success or 2 for failure,
 * and after a first failed attempt it resends the same object once to a fixed fallback host.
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
import com.torrovex.push.fcmpush.manager.FcmManager;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FcmReportActionMessage extends SessionManager.BaseSessionHttpMsg2 {
    /**
     * False on the first attempt. It is set before the resend, so getBaseUrl switches to the
     * fallback host and no third attempt follows.
     */
    private boolean retried;

    private int actionType;
    private String pushId;
    private String msgId;
    private String from;
    private String platform;

    public FcmReportActionMessage(int actionType, String pushId, String msgId, String from, String platform, AsyncActionCallback callback) {
        super(true);
        this.actionType = actionType;
        this.pushId = pushId;
        this.msgId = msgId;
        this.from = from;
        this.platform = platform;
        this.setCallback(callback);
        // Called last, once every field and the callback are set.
        build();
    }

    public String getBaseUrl() {
        if (!retried) {
            return new StringBuilder().append(HostDefine.getApiHost()).append("/rpc/taskback/gcm").toString();
        } else {
            return "https://push-report.example/rpc/taskback/gcm";
        }
    }

    public Map<String, String> getGetTextParam() {
        return null;
    }

    /**
     * The body is the common args from DeviceParams followed by &-joined pairs, and regid, msgid
     * and pushid are left out when empty. For example, action 1, pushId "p1", and an empty msgId
     * and token give commonArgs + "&pushid=p1&action=1&from=fcm&platform=fcm&pkg=" + the SDK id.
     */
    public String getPostTextParam() {
        StringBuilder stringBuilder = new StringBuilder();

        // Read each time the body is built, so a resend uses the current token.
        String regid = FcmManager.getInstance().getToken2();
        if (!TextUtils.isEmpty(regid)) {
            stringBuilder.append("&regid=").append(regid);
            LogHelper.d("FcmReportActionMessage", "getPostTextParam ->regid = " + regid);
        }

        if (!TextUtils.isEmpty(msgId)) {
            stringBuilder.append("&msgid=").append(msgId);
            LogHelper.d("FcmReportActionMessage", "getPostTextParam ->msgid = " + msgId);
        }

        if (!TextUtils.isEmpty(pushId)) {
            stringBuilder.append("&pushid=").append(pushId);
            LogHelper.d("FcmReportActionMessage", "getPostTextParam ->pushId = " + pushId);
        }

        stringBuilder.append("&action=").append(actionType);

        stringBuilder.append("&from=").append(from);
        stringBuilder.append("&platform=").append(platform);

        stringBuilder.append("&pkg=").append(Commons.getCommonsSdkId());
        String s = DeviceParams.getCommonArgs(BloodEyeApplication.getInstance()) + stringBuilder.toString();
        LogHelper.d("FcmReportActionMessage", "getPostTextParam ->s = " + s);
        return s;
    }

    /**
     * A reply with code 0 counts as success. optInt also yields 0 when the key is absent, so
     * {"msg":"x"} counts as success too. Empty or unparsable content counts as failure.
     */
    public int onRawResultContent(String content) {
        LogHelper.d("FcmReportActionMessage", "onRawResultContent ->content = " + content);
        int ret = 2;
        try {
            if (!TextUtils.isEmpty(content)) {
                JSONObject jObject = new JSONObject(content);
                int code = jObject.optInt("code");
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
