package com.cmcm.user.login.view.activity;

import android.os.Message;

import com.alterel.sdk.cmloginsdkjar.model.CmRawObject;
import com.cm.crash.ServiceConfigManager;
import com.cm.kinfoc.base.SensorsTracerUtils;
import com.cmcm.cmlive.activity.SplashActivity;
import com.cmcm.live.utils.CommonConflict;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.guide.RecommendManager;
import com.cmcm.user.login.presenter.LoginTransferUtil;

/**
 * Handles a register result on the main thread. resultCode 1 is success and 2 is failure; any
 * other code is ignored.
 */
final class EmailRegisterAct$4$1 implements Runnable {
    final EmailRegisterAct$4 parent;
    final int resultCode;
    final Object result;

    EmailRegisterAct$4$1(EmailRegisterAct$4 callback, int resultCode, Object result) {
        this.parent = callback;
        this.resultCode = resultCode;
        this.result = result;
    }

    @Override
    public final void run() {
        switch (this.resultCode) {
            case 1:
                // In debug mode a wrong payload type fails loudly. Otherwise it is dropped, and
                // the loading view stays as it is.
                if (this.result == null || !(this.result instanceof AccountInfo)) {
                    if (CommonConflict.debugMode) {
                        throw new IllegalArgumentException(" objParam is not AccountInfo");
                    }
                    return;
                }
                SensorsTracerUtils.trackLogin((byte) 53, SensorsTracerUtils.toLoginTypeCode(108), (byte) 1, (int) (System.currentTimeMillis() - this.parent.activity.elapsedTime), this.resultCode);
                // The email is saved as the last login email so it can be reused in later logins.
                ServiceConfigManager.getInstance(this.parent.activity).saveString("last_login_email", this.parent.info.email);
                RecommendManager.getInstance().saveNewUser();
                RecommendManager.getInstance().saveRegistTime(System.currentTimeMillis());
                if (SplashActivity.createTime != 0.0d) {
                    System.currentTimeMillis();
                    long time = SplashActivity.createTime;
                }
                LoginTransferUtil.onLoginSuccess(this.parent.activity, this.parent.activity.loginFrom);
                return;
            case 2:
                // Loading is hidden here for the failure paths that never reach the handler, such
                // as toasts and unknown codes.
                this.parent.activity.hideLoading();
                if (this.result == null || !(this.result instanceof CmRawObject)) {
                    EmailRegisterAct.showToastMessage("Register failure");
                    SensorsTracerUtils.trackLogin((byte) 54, SensorsTracerUtils.toLoginTypeCode(108), (byte) 1, (int) (System.currentTimeMillis() - this.parent.activity.elapsedTime), this.resultCode);
                    return;
                }
                // Known server codes are mapped to the handler codes that messageCallback handles.
                // Unknown codes only show a toast with the raw number.
                int ret = ((CmRawObject) this.result).getRet();
                switch (ret) {
                    case 4051:
                        this.parent.message = Message.obtain(this.parent.activity.mainHandler, 102);
                        if (this.parent.message != null) {
                            this.parent.message.sendToTarget();
                            break;
                        }
                        break;
                    case 12000:
                        this.parent.message = Message.obtain(this.parent.activity.mainHandler, 104);
                        if (this.parent.message != null) {
                            this.parent.message.sendToTarget();
                            break;
                        }
                        break;
                    case 12005:
                        this.parent.message = Message.obtain(this.parent.activity.mainHandler, 101);
                        if (this.parent.message != null) {
                            this.parent.message.sendToTarget();
                            break;
                        }
                        break;
                    case 12006:
                        this.parent.message = Message.obtain(this.parent.activity.mainHandler, 101);
                        if (this.parent.message != null) {
                            this.parent.message.sendToTarget();
                            break;
                        }
                        break;
                    case 12045:
                        this.parent.message = Message.obtain(this.parent.activity.mainHandler, 105);
                        if (this.parent.message != null) {
                            this.parent.message.sendToTarget();
                            break;
                        }
                        break;
                    default:
                        EmailRegisterAct.showToastMessage("Register Error :" + String.valueOf(ret));
                        break;
                }
                // The tracked value is the server's ret code, not resultCode, so failures can be
                // told apart.
                SensorsTracerUtils.trackLogin((byte) 54, SensorsTracerUtils.toLoginTypeCode(108), (byte) 1, (int) (System.currentTimeMillis() - this.parent.activity.elapsedTime), ret);
                return;
        }
    }
}
