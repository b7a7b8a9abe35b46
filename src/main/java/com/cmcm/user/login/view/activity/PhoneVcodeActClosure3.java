package com.cmcm.user.login.view.activity;

import com.alterel.sdk.cmloginsdkjar.model.CmRawObject;
import com.cm.common.common.AsyncActionCallback;
import com.cm.kinfoc.base.SensorsTracerUtils;
import com.cmcm.user.login.presenter.util.LoginReportUtil;
import com.cmcm.user.login.view.activity.bindphone.SetPwdAct;
import com.live.royal.R;

/**
 * Callback for the verification-code check; it keeps the phone, country code and code so a success
 * can pass them on to the password screen.
 */
final class PhoneVcodeActClosure3 implements AsyncActionCallback {
    final PhoneVcodeAct activity;
    final String phone;
    final String countryCode;
    final String verifyCode;

    PhoneVcodeActClosure3(PhoneVcodeAct act, String phone, String countryCode, String verifyCode) {
        this.activity = act;
        this.phone = phone;
        this.countryCode = countryCode;
        this.verifyCode = verifyCode;
    }

    @Override
    public final void onResult(final int resultCode, final Object data) {
        // The result may arrive off the main thread, so all view and activity work is posted to
        // the activity's main handler.
        this.activity.mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                // Result 2 is the failure path: the loading state is cleared and the code input is
                // marked wrong and emptied before any message is shown.
                if (2 == resultCode) {
                    PhoneVcodeActClosure3.this.activity.hideLoading();
                    PhoneVcodeActClosure3.this.activity.vcodeView.showStatus(false);
                    PhoneVcodeActClosure3.this.activity.vcodeView.clear();
                    // A missing or non-CmRawObject payload gives no server code, so the generic
                    // server error is shown and the raw result code is tracked instead.
                    if (data == null || !(data instanceof CmRawObject)) {
                        PhoneVcodeAct.showToastMessage(PhoneVcodeActClosure3.this.activity.getString(R.string.login_server_error));
                        SensorsTracerUtils.trackLogin((byte) 32, SensorsTracerUtils.toLoginTypeCode(104), (byte) 2, (int) (System.currentTimeMillis() - PhoneVcodeActClosure3.this.activity.elapsedTime), resultCode);
                    } else {
                        int ret = ((CmRawObject) data).getRet();
                        if (PhoneVcodeActClosure3.this.activity.loginType == PhoneVcodeAct.TYPE_RESET_PASSWORD) {
                            LoginReportUtil.reportPhoneStep(2, 2, String.valueOf(ret));
                        } else if (PhoneVcodeActClosure3.this.activity.loginType == PhoneVcodeAct.TYPE_SIGN_UP) {
                            LoginReportUtil.reportPhoneStep(1, 2, String.valueOf(ret));
                        }
                        // Only server code 12015 gets the wrong-code message; every other code
                        // falls back to the generic server error.
                        if (ret != 12015) {
                            PhoneVcodeAct.showToastMessage(PhoneVcodeActClosure3.this.activity.getString(R.string.login_server_error));
                        } else {
                            PhoneVcodeAct.showToastMessage(PhoneVcodeActClosure3.this.activity.getString(R.string.email_bind_checkcode_error));
                        }
                        // The duration is measured from the activity's elapsedTime, which the
                        // resend click sets.
                        SensorsTracerUtils.trackLogin((byte) 32, SensorsTracerUtils.toLoginTypeCode(104), (byte) 2, (int) (System.currentTimeMillis() - PhoneVcodeActClosure3.this.activity.elapsedTime), ret);
                    }
                    // The login dialog is shown on every failure, whichever message came before
                    // it.
                    PhoneVcodeActClosure3.this.activity.showLoginDialog(201, 5);
                } else if (1 == resultCode) {
                    if (PhoneVcodeActClosure3.this.activity.loginType == PhoneVcodeAct.TYPE_RESET_PASSWORD) {
                        LoginReportUtil.reportPhoneStep(2, 1, "");
                    } else if (PhoneVcodeActClosure3.this.activity.loginType == PhoneVcodeAct.TYPE_SIGN_UP) {
                        LoginReportUtil.reportPhoneStep(1, 1, "");
                    }
                    PhoneVcodeActClosure3.this.activity.hideLoading();
                    PhoneVcodeActClosure3.this.activity.vcodeView.showStatus(true);
                    // The password screen receives the same phone, country code and code that were
                    // checked, so this activity can close straight after.
                    SetPwdAct.startWithParams(PhoneVcodeActClosure3.this.activity, PhoneVcodeActClosure3.this.phone, PhoneVcodeActClosure3.this.countryCode, PhoneVcodeActClosure3.this.verifyCode, 4, PhoneVcodeActClosure3.this.activity.loginFrom);
                    PhoneVcodeActClosure3.this.activity.finishWithBackwardTransition();
                }
            }
        });
    }
}
