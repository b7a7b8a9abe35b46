package com.torrovex.cmvideo.chat.vcall.sevencontrol;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.user.account.AccountManager;

final class SevenVcallAudienceControlClosure2 implements AsyncActionCallback {
    final SevenVcallAudienceControl control;

    SevenVcallAudienceControlClosure2(SevenVcallAudienceControl control) {
        this.control = control;
    }

    @Override
    public final void onResult(final int status, Object obj) {
        // The result may arrive on any thread, so handling is posted to the control's handler
        // before UI state is touched.
        this.control.handler.post(new Runnable() {
            @Override
            public final void run() {
                if (SevenVcallAudienceControlClosure2.this.control.context != null) {
                    // A context that is not a BaseActivity passes; a BaseActivity must be neither
                    // destroyed, finishing nor flagged destroyed, else the result is ignored.
                    if (!(SevenVcallAudienceControlClosure2.this.control.context instanceof BaseActivity) || (!((BaseActivity) SevenVcallAudienceControlClosure2.this.control.context).destroyed && !((BaseActivity) SevenVcallAudienceControlClosure2.this.control.context).isDestroyed() && !((BaseActivity) SevenVcallAudienceControlClosure2.this.control.context).isFinishing())) {
                        if (status == 1) {
                            // The talk state is reset only in mode 2 with a running timer, and
                            // only when the seat in talkingData belongs to the current account; a
                            // missing piece on this chain returns quietly.
                            if (SevenVcallAudienceControlClosure2.this.control.mode != 2 || SevenVcallAudienceControlClosure2.this.control.countDownTimer == null || SevenVcallAudienceControlClosure2.this.control.talkingData == null || SevenVcallAudienceControlClosure2.this.control.talkingData.vCallUser == null || !AccountManager.getInstance().getUserId().equalsIgnoreCase(SevenVcallAudienceControlClosure2.this.control.talkingData.vCallUser.uid)) {
                                return;
                            }
                            // The timer is stopped before the reset so it cannot fire against the
                            // cleared talk state.
                            SevenVcallAudienceControlClosure2.this.control.countDownTimer.cancel();
                            SevenVcallAudienceControlClosure2.this.control.resetTalkState();
                        }
                    }
                }
            }
        });
    }
}
