/*
 * Singleton animation listener that chains four animations across two views in a repeating cycle.
 * Each onAnimationEnd starts the next step, chosen by a counter that runs 1 to 4 and wraps. The
 * order is step 4 on the secondary view, then step 3 on it, then the secondary view is made
 * visible and step 2 runs on the primary view, then step 1 on the primary view. The views and
 * animations are public fields and must be assigned before the first end event arrives.
 */
package com.torrovex.cmvideo.chat.view;

import android.view.View;
import android.view.animation.Animation;

public class LiveFamShopAnimation implements Animation.AnimationListener {

    private final String tag = "LiveFamShopAnimation";
    private boolean enabled = true;
    public Animation animStep1, animStep2, animStep3, animStep4;
    public View primaryView, secondaryView;
    private long intervalMillis = 10000L;

    private final int stateOne = 1;
    private final int stateTwo = 2;
    private final int stateThree = 3;
    private final int stateFour = 4;
    private int animationState = stateOne;

    public FamShopCallBcak callback;

    /**
     * The holder class is loaded on the first getInstance call, so the single instance is created
     * lazily and the JVM's class initialisation makes that creation thread-safe.
     */
    static final class InstanceHolder {
        private static final LiveFamShopAnimation INSTANCE = new LiveFamShopAnimation();
    }

    private LiveFamShopAnimation() {
    }

    public static LiveFamShopAnimation getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public interface FamShopCallBcak {
    }

    @Override
    public void onAnimationStart(Animation anim) {

    }

    @Override
    public void onAnimationEnd(Animation anim) {
        // Starting from stateOne, the first end event starts animStep4 and moves the counter to
        // stateTwo; the second starts animStep3, and so on.
        switch (animationState) {
            case stateOne:
                secondaryView.setAnimation(animStep4);
                animStep4.start();
                break;
            case stateTwo:
                secondaryView.setAnimation(animStep3);
                animStep3.start();
                break;
            case stateThree:
                secondaryView.setVisibility(View.VISIBLE);
                primaryView.setAnimation(animStep2);
                animStep2.start();
                break;
            case stateFour:
                primaryView.setAnimation(animStep1);
                animStep1.start();
                break;
            default:
                break;
        }

        animationState++;
        // After stateFour the counter returns to stateOne, so the fifth end event starts animStep4
        // again and the cycle repeats.
        if (animationState > stateFour) {
            animationState = stateOne;
        }
    }

    @Override
    public void onAnimationRepeat(Animation anim) {

    }
}
