/*
 * Finishes a talk-mode pass request once its result arrives. The work is posted to the control's
 * handler. If the host context is still alive and the status is 1, it cancels the talk countdown
 * and resets talk state. That reset happens only if the control is still in mode 2 and the current
 * talker is the signed-in user.
 */
package com.torrovex.cmvideo.chat.vcall.sevencontrol;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.user.account.AccountManager;

final class SevenVcallAudienceControlTalkPassCallback implements AsyncActionCallback {
    final SevenVcallAudienceControl control;

    SevenVcallAudienceControlTalkPassCallback(SevenVcallAudienceControl control) {
        this.control = control;
    }

    @Override
    public final void onResult(final int status, Object obj) {
        // Posting runs the check and the reset on the handler's thread instead of the thread that
        // delivered the result.
        this.control.handler.post(new Runnable() {
            @Override
            public final void run() {
                if (SevenVcallAudienceControlTalkPassCallback.this.control.context != null) {
                    // A context that is not a BaseActivity passes this check directly. A
                    // BaseActivity must be neither flagged destroyed, nor destroyed, nor
                    // finishing.
                    if (!(SevenVcallAudienceControlTalkPassCallback.this.control.context instanceof BaseActivity) || (!((BaseActivity) SevenVcallAudienceControlTalkPassCallback.this.control.context).destroyed && !((BaseActivity) SevenVcallAudienceControlTalkPassCallback.this.control.context).isDestroyed() && !((BaseActivity) SevenVcallAudienceControlTalkPassCallback.this.control.context).isFinishing())) {
                        // Any status other than 1 leaves the countdown running and the talk state
                        // untouched.
                        if (status == 1) {
                            // If the mode, timer or talker changed after the pass was sent, the
                            // result is ignored. The talker's uid is compared with the signed-in
                            // user's id without regard to case.
                            if (SevenVcallAudienceControlTalkPassCallback.this.control.mode != 2 || SevenVcallAudienceControlTalkPassCallback.this.control.countDownTimer == null || SevenVcallAudienceControlTalkPassCallback.this.control.talkingData == null || SevenVcallAudienceControlTalkPassCallback.this.control.talkingData.vCallUser == null || !AccountManager.getInstance().getUserId().equalsIgnoreCase(SevenVcallAudienceControlTalkPassCallback.this.control.talkingData.vCallUser.uid)) {
                                return;
                            }
                            // The timer is cancelled before the state is reset, so it cannot fire
                            // against a cleared talk state.
                            SevenVcallAudienceControlTalkPassCallback.this.control.countDownTimer.cancel();
                            SevenVcallAudienceControlTalkPassCallback.this.control.resetTalkState();
                        }
                    }
                }
            }
        });
    }
}
