package com.cmcm.shortvideo.gift;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

import com.cmcm.live.utils.DimenUtils;

final class ShortGiftViewManagerClosure3 implements Runnable {
    final ShortGiftViewManager manager;

    ShortGiftViewManagerClosure3(ShortGiftViewManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        // The toast rises 50 dp while it fades. It passes 25 dp at the midpoint, and by then alpha
        // has already reached 0.
        float dy = DimenUtils.dpToPx(50.0f);
        Animator alphaAnimator = ObjectAnimator.ofFloat(this.manager.rankToast, View.ALPHA, new float[]{0.8f, 0.0f, 0.0f});
        Animator translationAnimator = ObjectAnimator.ofFloat(this.manager.rankToast, View.TRANSLATION_Y, new float[]{0.0f, -DimenUtils.dpToPx(25.0f), -dy});
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(200L);
        // Once hidden, the translation is reset to 0 so that the next showing starts from its
        // resting place instead of 50 dp up.
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public final void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                manager.rankToast.setTranslationY(0.0f);
                manager.rankToast.setVisibility(View.GONE);
            }
        });
        animatorSet.playTogether(new Animator[]{alphaAnimator, translationAnimator});
        animatorSet.start();
    }
}
