/*
 * Sends FCM-related reports to the server and feeds the replies back into the state FcmManager
 * stores. reportRegId posts the registration token, reportAction traces a push event and posts it,
 * and reportLogin posts an open id and sso token. Each builds a message object that HttpManager
 * sends, and its callback receives 1 for success. Registration and login callbacks go through the
 * static onRegIdReported and onLoginReported, which persist the outcome via FcmManager. The three
 * instance methods are synchronized on the singleton, so only one builds and queues a message at a
 * time.
 */
package com.torrovex.push.fcmpush.report;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cm.common.util.BackgroundThread;
import com.cm.kinfoc.base.SensorsTracerUtils;
import com.ralviria.recordlib.service.util.LogHelper;
import com.torrovex.push.common.bean.PushMessage;
import com.torrovex.push.common.report.BasePushReport;
import com.torrovex.push.common.utils.PushDefine;
import com.torrovex.push.fcmpush.manager.FcmManager;

public class FcmPushReport extends BasePushReport {

    private FcmPushReport() {
    }

    public static FcmPushReport getInstance() {
        return FcmPushReportHolder.instance;
    }

    /**
     * Returns the token FcmManager has cached, fetching it on first use.
     */
    public static String getFcmToken() {
        return FcmManager.getInstance().getToken2();
    }

    /**
     * On success the device parameters are saved before the token is recorded. On failure the
     * stored token and time are cleared.
     */
    public static void onRegIdReported(boolean status, int reportType, String token) {
        if (FcmManager.getInstance() != null) {
            if (status) {
                FcmManager.initPush();
            }
            FcmManager.saveReportToken(status, token, reportType);
        }
    }

    public static void onLoginReported(boolean status, int reportType, String openId, String ssoToken) {
        if (FcmManager.getInstance() != null) {
            FcmManager.saveReportLoginParams(status, reportType, openId, ssoToken);
        }
    }

    public final synchronized void reportRegId(final String fcm_token, int reportType) {
        // An empty or null token is logged and dropped without any request.
        if (TextUtils.isEmpty(fcm_token)) {
            LogHelper.d("FcmPushReport", "reportRegId ->fcm_token = null|kong");
            return;
        }
        //上报
        try {
            FcmReportRegMessage msg = new FcmReportRegMessage(fcm_token, reportType, "fcm", new AsyncActionCallback() {
                @Override
                public final void onResult(int what, Object objParam) {

                    if (what == 1) {//success
                        // The callback passes 1 as the type whatever reportType was given;
                        // saveReportToken only logs that value.
                        onRegIdReported(true, 1, fcm_token);
                        LogHelper.d("FcmPushReport", "reportRegId:onResult ->success:fcmRegId = " + fcm_token + ";objParam= " + objParam.toString());

                    } else {//fail
                        onRegIdReported(false, 1, fcm_token);
                        LogHelper.d("FcmPushReport", "reportRegId:onResult                                                                                                   ->fail:fcmRegId = " + fcm_token + ";objParam= " + objParam.toString());
                    }
                }
            });
            HttpManager.getInstance();
            HttpManager.send(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The sensor event goes to a background thread for any actionType, but the server report is
     * sent only when actionType is above 0; for example, 0 only traces. A message without a push
     * id is dropped before either step.
     */
    public final synchronized void reportAction(final int actionType, PushMessage pushMessage, int result_state, String msg) {

        if (pushMessage == null) {
            LogHelper.d("FcmPushReport", "reportAction ->message = null");
            return;
        }

        final String pushId = pushMessage.getValue(PushDefine.MessageKey.PUSH_ID);
        final String rid = pushMessage.getValue(PushDefine.MessageKey.MSG_ID);

        if (TextUtils.isEmpty(pushId)) {
            LogHelper.d("FcmPushReport", "reportAction ->pushId = null");
            return;
        }

        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                SensorsTracerUtils.trackPushEvent(actionType, pushMessage, "fcm", result_state, msg);
            }
        });

        if (actionType > 0) {

            try {
                FcmReportActionMessage message = new FcmReportActionMessage(actionType, pushId, rid, "fcm", "fcm", new AsyncActionCallback() {
                    @Override
                    public void onResult(int what, Object objParam) {
                        if (what == 1) {
                            LogHelper.d("FcmPushReport", "reportAction:uploadData ->success: pushId = " + pushId);
                        } else {
                            LogHelper.d("FcmPushReport", "reportAction:uploadData ->fail: pushId = " + pushId);
                        }
                    }
                });

                HttpManager.getInstance();
                HttpManager.send(message);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //上报登录
    public final synchronized void reportLogin(final int reportType, final String openId, final String ssoToken) {

        // A request is sent only when both the open id and the sso token are non-empty; otherwise
        // this only logs. The log shows "***" for a non-empty token.
        LogHelper.d("FcmPushReport", "reportSSOTokenAndOpenId -> reportType = " + reportType + ";openId = " + openId + "; ssoToken = " + (TextUtils.isEmpty(ssoToken) ? ssoToken : "***"));
        if (!TextUtils.isEmpty(openId) && !TextUtils.isEmpty(ssoToken)) {
            try {
                FcmReportLoginMessage msg = new FcmReportLoginMessage(reportType, openId, ssoToken, new AsyncActionCallback() {
                    @Override
                    public final void onResult(int what, Object objParam) {
                        if (what == 1) {//success
                            // Success and failure are both persisted with the same reportType, so
                            // type 2 clears the stored login fields in either case.
                            onLoginReported(true, reportType, openId, ssoToken);

                        } else {//fail
                            onLoginReported(false, reportType, openId, ssoToken);
                        }
                    }
                });
                HttpManager.getInstance();
                HttpManager.send(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Lazy holder: the single instance is created when getInstance first loads this class.
     */
    static final class FcmPushReportHolder {
        private static final FcmPushReport instance = new FcmPushReport();
    }
}
