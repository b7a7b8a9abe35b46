package com.cmcm.user.login.view.activity;

import android.os.Message;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.alterel.sdk.cmloginsdkjar.model.CmRawObject;
import com.cm.kinfoc.BaseTracerImpl;
import com.cm.kinfoc.base.SensorsTracerUtils;
import com.cmcm.user.login.view.ui.RegisterInvalidTipView;
import com.live.royal.R;

/**
 * Runs on the main thread and turns a failed login into UI feedback. Server ret codes pick the
 * message; any other result shows a generic error with the callback code.
 */
final class PhoneLoginAct$4$1 implements Runnable {
    final PhoneLoginAct$4 callback;
    final Object resultData;
    final int resultCode;

    PhoneLoginAct$4$1(PhoneLoginAct$4 callback, Object obj, int i) {
        this.callback = callback;
        this.resultData = obj;
        this.resultCode = i;
    }

    @Override
    public final void run() {
        this.callback.activity.hideLoading();
        if (this.resultData != null && (this.resultData instanceof CmRawObject)) {
            int ret = ((CmRawObject) this.resultData).getRet();
            switch (ret) {
                case 12045:
                    PhoneLoginAct.showToastRes(R.string.device_register_limited);
                    break;
                case 12018:
                    // An unregistered account goes through the activity handler so it shows the
                    // same toast as message 102.
                    this.callback.pendingMessage = Message.obtain(this.callback.activity.mainHandler, 102);
                    if (this.callback.pendingMessage != null) {
                        this.callback.pendingMessage.sendToTarget();
                        break;
                    }
                    break;
                case 12004:
                    PhoneLoginAct phoneLoginAct = this.callback.activity;
                    new BaseTracerImpl("kewl_mobilereg_err_sh").report();
                    TextView pwdErrorTipTv = phoneLoginAct.invalidTipView.getTipTv();
                    pwdErrorTipTv.setText(R.string.phone_login_pwd_error_tip);
                    // The password-error tip text has clickable links; a transparent highlight
                    // hides the tap flash.
                    pwdErrorTipTv.setMovementMethod(LinkMovementMethod.getInstance());
                    pwdErrorTipTv.setHighlightColor(phoneLoginAct.getResources().getColor(R.color.transparent));
                    phoneLoginAct.invalidTipView.show(RegisterInvalidTipView.TipType.PHONE_VERTIFY);
                    break;
                case 12102:
                    PhoneLoginAct.showToastMessage(this.callback.activity.getString(R.string.verification_code_error));
                    break;

                default:
                    PhoneLoginAct.showToastMessage(this.callback.activity.getString(R.string.login_error) + " : " + ret);
            }
            // The tracked duration is measured from the last accepted click time, cast to int.
            SensorsTracerUtils.trackLogin((byte) 62, SensorsTracerUtils.toLoginTypeCode(104), (byte) 2,
                    (int) (System.currentTimeMillis() - this.callback.activity.elapsedTime), ret);
        } else {
            SensorsTracerUtils.trackLogin((byte) 62, SensorsTracerUtils.toLoginTypeCode(104), (byte) 2,
                    (int) (System.currentTimeMillis() - this.callback.activity.elapsedTime), this.resultCode);
            PhoneLoginAct.showToastMessage(this.callback.activity.getString(R.string.login_error) + " : " + this.resultCode);
        }
        // Runs after every failure, whatever the branch.
        this.callback.activity.showLoginDialog(203, 5);
    }
}
