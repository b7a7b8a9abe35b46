package com.cmcm.game.trivia.view;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.util.ToastUtils;
import com.cmcm.BloodEyeApplication;
import com.cmcm.game.trivia.controller.TriviaDataReport;
import com.live.royal.R;

/**
 * Result handler for binding an invite code. It maps the result codes to toasts on the activity's
 * handler.
 */
final class PersonlTriviaActivityBindInviteCodeCallback implements AsyncActionCallback {
    final PersonlTriviaActivity activity;
    final String inviteCode;

    PersonlTriviaActivityBindInviteCodeCallback(PersonlTriviaActivity activity, String inviteCode) {
        super();
        this.activity = activity;
        this.inviteCode = inviteCode;
    }

    @Override
    public final void onResult(final int i, final Object result) {
        // Callbacks may arrive off the main thread, so the dialog and toast work is posted to the
        // handler.
        this.activity.mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                // Success needs code 1 and a non-null result. Code 1 with null falls through to
                // the generic failure toast.
                if (i == 1 && result != null) {
                    if (activity.invitationDialog != null) {
                        activity.invitationDialog.dismiss();
                    }
                    // The bind is reported only on success, with the code that was submitted.
                    TriviaDataReport.reportInvitationCode(activity.configBo, inviteCode);
                    ToastUtils.showResId(BloodEyeApplication.getAppContext(), R.string.trivia_invite_bound_back1, 0);
                    return;
                }
                // Codes 101, 102 and 103 each get their own message. Every other code gets back2.
                int code = i;
                if (code == 101) {
                    ToastUtils.showResId(BloodEyeApplication.getAppContext(), R.string.trivia_invite_bound_back3, 0);
                    return;
                }
                if (code == 102) {
                    ToastUtils.showResId(BloodEyeApplication.getAppContext(), R.string.trivia_invite_bound_back4, 0);
                    return;
                }
                if (code == 103) {
                    ToastUtils.showResId(BloodEyeApplication.getAppContext(), R.string.trivia_invite_bound_back5, 0);
                    return;
                }
                ToastUtils.showResId(BloodEyeApplication.getAppContext(), R.string.trivia_invite_bound_back2, 0);
            }
        });
    }
}
