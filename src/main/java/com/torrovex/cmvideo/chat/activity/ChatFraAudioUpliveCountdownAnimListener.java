package com.torrovex.cmvideo.chat.activity;

import android.animation.Animator;

import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.livesdk.R;
import com.cmcm.util.UaHelper;
import android.view.View;

final class ChatFraAudioUpliveCountdownAnimListener implements Animator.AnimatorListener {
    final ChatFraAudioUplive this$0;

    ChatFraAudioUpliveCountdownAnimListener(ChatFraAudioUplive chatFraAudioUplive) {
        this.this$0 = chatFraAudioUplive;
    }

    @Override
    public final void onAnimationCancel(Animator animator) {
    }

    @Override
    public final void onAnimationStart(Animator animation) {
    }

    // Each repeat steps the countdown image down by one
    @Override
    public final void onAnimationRepeat(Animator animation) {
        // The decrement comes before the switch, so a mode of 4 shows image 3 on the first repeat.
        // Values outside 1 to 3 leave the image unchanged.
        this.this$0.bonusType = this.this$0.bonusType - 1;
        switch (this.this$0.bonusType) {
            case 1:
                this.this$0.countDownView.setImageResource(R.drawable.icon_uplive_count_1);
                return;
            case 2:
                this.this$0.countDownView.setImageResource(R.drawable.icon_uplive_count_2);
                return;
            case 3:
                this.this$0.countDownView.setImageResource(R.drawable.icon_uplive_count_3);
                return;
            default:
                return;
        }
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        // 8 is View.GONE, so the countdown stops taking layout space once the animation ends.
        this.this$0.countDownView.setVisibility(View.GONE);
        ApplicationDelegate.getApplication().getApplicationContext();
        UaHelper.getInstance();
        // Counts one successful broadcast start for today. This happens only on animation end,
        // never on cancel.
        UaHelper.increaseTodayCount("broadcast_started_success", "broadcast_started_success");
    }
}
