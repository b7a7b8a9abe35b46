package com.cmcm.user.login.view.activity;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.user.dialog.DialogSdkUtil;

/**
 * Handles the choice made in the dialog that the failure path opens.
 */
final class PhoneVcodeActClosure6 implements AsyncActionCallback {
    final PhoneVcodeAct activity;

    PhoneVcodeActClosure6(PhoneVcodeAct act) {
        this.activity = act;
    }

    @Override
    public final void onResult(int which, Object extra) {
        // A value of 1 closes the screen; the three dialog buttons map to login types 102, 101 and
        // 103.
        if (which == 1) {
            this.activity.finishWithBackwardTransition();
        } else if (which == DialogSdkUtil.RESULT_CODE_FIRST) {
            this.activity.startLogin(102);
        } else if (which == DialogSdkUtil.RESULT_CODE_SECOND) {
            this.activity.startLogin(101);
        } else if (which == DialogSdkUtil.RESULT_CODE_THIRD) {
            this.activity.startLogin(103);
        }
    }
}
