package com.cmcm.user.login.view.activity;

import android.os.Message;

import com.cm.common.common.AsyncActionCallback;
import com.cm.kinfoc.base.SensorsTracerUtils;

/**
 * Login result callback; it may be called off the main thread, so both outcomes go through
 * mainHandler.
 */
final class PhoneLoginAct$4 implements AsyncActionCallback {
    Message pendingMessage;
    final PhoneLoginAct activity;

    PhoneLoginAct$4(PhoneLoginAct phoneLoginAct) {
        this.activity = phoneLoginAct;
    }

    @Override
    public final void onResult(int i, Object obj) {
        // 1: success, 2: failure
        switch (i) {
            case 1:
                SensorsTracerUtils.trackLogin((byte) 61, SensorsTracerUtils.toLoginTypeCode(104), (byte) 2,
                        (int) (System.currentTimeMillis() - this.activity.elapsedTime), i);
                // On success the account object travels as msg.obj; the handler checks that it is
                // an AccountInfo.
                this.pendingMessage = Message.obtain(this.activity.mainHandler, 1, obj);
                if (this.pendingMessage != null) {
                    this.pendingMessage.sendToTarget();
                }
                break;
            case 2:
                this.activity.mainHandler.post(new PhoneLoginAct$4$1(this, obj, i));
                break;
            // Result codes other than 1 and 2 are ignored, so the loading spinner stays visible.
            default:
                break;
        }
    }
}
