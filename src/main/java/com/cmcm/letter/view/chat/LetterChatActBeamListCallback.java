package com.cmcm.letter.view.chat;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.util.ToastUtils;
import com.cmcm.BloodEyeApplication;
import com.cmcm.letter.vcall.msg.GroupAudioBeamListMessage;
import com.live.royal.R;
import android.view.View;

/**
 * Handles the beam list reply and applies it on the handler thread.
 */
final class LetterChatActBeamListCallback implements AsyncActionCallback {
    final LetterChatAct outer;

    LetterChatActBeamListCallback(LetterChatAct letterChatAct) {
        this.outer = letterChatAct;
    }

    @Override
    public final void onResult(int i, final Object obj) {
        // Any code other than 1, a null payload or an unexpected type counts as a failure.
        if (i != 1 || obj == null || !(obj instanceof GroupAudioBeamListMessage.Result)) {
            this.outer.handler.post(new Runnable() {
                @Override
                public final void run() {
                    if (outer.groupAudioControl != null) {
                        outer.groupAudioControl.stopMyself();
                    }
                    if (outer.groupOperateButton != null) {
                        outer.groupOperateButton.setVisibility(View.GONE);
                    }
                    ToastUtils.showResId(BloodEyeApplication.getInstance(), R.string.family_audio_failed, 1);
                }
            });
        } else {
            this.outer.handler.post(new Runnable() {
                @Override
                public final void run() {
                    // The cast is safe here because the instanceof check has already passed.
                    GroupAudioBeamListMessage.Result result = (GroupAudioBeamListMessage.Result) obj;
                    if (outer.groupAudioControl != null) {
                        outer.groupAudioControl.handleBeamListResult(result);
                    }
                }
            });
        }
    }
}
