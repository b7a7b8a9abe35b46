package com.cmcm.shortvideo.gift;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

import com.cmcm.live.utils.DimenUtils;

final class ShortGiftViewManagerClosure6 implements Runnable {
    final ShortGiftViewManager manager;

    ShortGiftViewManagerClosure6(ShortGiftViewManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        // This is the same 50 dp rise-and-fade exit used for the rank toast, applied here to
        // comboView.
        float dy = DimenUtils.dpToPx(50.0f);
        Animator alphaAnimator = ObjectAnimator.ofFloat(this.manager.comboView, View.ALPHA, new float[]{0.8f, 0.0f, 0.0f});
        Animator translationAnimator = ObjectAnimator.ofFloat(this.manager.comboView, View.TRANSLATION_Y, new float[]{0.0f, -DimenUtils.dpToPx(25.0f), -dy});
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(200L);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public final void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                // The view is reset off to the side by giftWidth so that the next combo can slide
                // in.
                ShortGiftViewManager.access$6800(manager);
                manager.comboView.setTranslationY(0.0f);
                manager.comboView.setTranslationX(ShortGiftViewManager.giftWidth);
                // Items are taken in priority order. The send queue comes first, then the top list
                // indexed by topHitCount. Only when both are exhausted are the top state and
                // pendingTopList cleared, then the combo queue is tried, then pendingList indexed
                // by sideHitCount.
                if (!manager.sendQueue.isEmpty()) {
                    ShortGiftViewManager.access$5100(manager, (ShortGiftBean) manager.sendQueue.poll(), true, true);
                    // hasPendingAnim is true for items polled from a queue and false for items
                    // replayed from a pending list.
                    manager.hasPendingAnim = true;
                } else if (manager.topHitCount < manager.pendingTopList.size()) {
                    manager.hasPendingAnim = false;
                    ShortGiftViewManager.access$5100(manager, (ShortGiftBean) manager.pendingTopList.get(manager.topHitCount), false, true);
                } else {
                    ShortGiftViewManager.access$7100(manager);
                    manager.pendingTopList.clear();
                    if (!manager.comboQueue.isEmpty()) {
                        ShortGiftViewManager.access$5100(manager, (ShortGiftBean) manager.comboQueue.poll(), true, false);
                        manager.hasPendingAnim = true;
                    } else if (manager.sideHitCount < manager.pendingList.size()) {
                        manager.hasPendingAnim = false;
                        ShortGiftViewManager.access$5100(manager, (ShortGiftBean) manager.pendingList.get(manager.sideHitCount), false, false);
                    } else {
                        // When every source is empty, the side state is cleared and the chain
                        // stops.
                        ShortGiftViewManager.access$7400(manager);
                        manager.pendingList.clear();
                    }
                }
            }
        });
        animatorSet.playTogether(new Animator[]{alphaAnimator, translationAnimator});
        animatorSet.start();
    }
}
