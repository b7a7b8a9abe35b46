package com.torrovex.cmvideo.chat.activity;

import android.animation.ValueAnimator;

final class ChatFraAudioUpliveCountdownScaleListener implements ValueAnimator.AnimatorUpdateListener {
    final ChatFraAudioUplive this$0;

    ChatFraAudioUpliveCountdownScaleListener(ChatFraAudioUplive this$0) {
        this.this$0 = this$0;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        // Maps the animated value v to a scale of 1 - 2v/3. For example, v=0 gives 1.0, v=0.75
        // gives 0.5, and v=1 gives about 0.33.
        float fraction = ((Float) animation.getAnimatedValue()).floatValue() * 2.0f;
        this.this$0.countDownView.setScaleX(1.0f - (fraction / 3.0f));
        this.this$0.countDownView.setScaleY(1.0f - (fraction / 3.0f));
    }
}
