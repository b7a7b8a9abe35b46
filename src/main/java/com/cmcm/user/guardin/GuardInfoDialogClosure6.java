package com.cmcm.user.guardin;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.Animation;

/**
 * Runs when the dialog's view animation starts. It cross-fades the placeholder out and then the
 * content in, each over 250 ms, for 500 ms in total.
 */
final class GuardInfoDialogClosure6 implements Animation.AnimationListener {
    final GuardInfoDialog dialog;

    GuardInfoDialogClosure6(GuardInfoDialog guardInfoDialog) {
        super();
        this.dialog = guardInfoDialog;
    }

    @Override
    final public void onAnimationStart(Animation animation) {
        // This animator is second in the sequence. It starts only after the placeholder has faded
        // to zero.
        ObjectAnimator fadeInAnimator = ObjectAnimator.ofFloat(this.dialog.firstRoot, View.ALPHA, 0.0F, 1.0F);
        fadeInAnimator.setDuration(250L);
        // The head layout and head top follow the first page's alpha while it fades in
        fadeInAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener(){
            @Override
            public final void onAnimationUpdate(ValueAnimator valueAnimator) {
                float alpha = (Float) valueAnimator.getAnimatedValue();
                if (dialog.headLayout != null) {
                    dialog.headLayout.setAlpha(alpha);
                }

                if (dialog.headTop != null) {
                    dialog.headTop.setAlpha(alpha);
                }
            }
        });
        // The placeholder fades from 1 to 0 first. It is still visible at this point, so content
        // shown too early would overlap it.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(this.dialog.moreView, View.ALPHA, 1.0F, 0.0F);
        objectAnimator.setDuration(250L);
        ObjectAnimator objectAnimator2 = objectAnimator;
        objectAnimator2.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Visibility changes only when all four views exist. If any one is null, nothing
                // is switched, and the placeholder stays in place at alpha 0.
                if (dialog.firstRoot != null && dialog.moreView != null && dialog.headTop != null && dialog.headLayout != null) {
                    dialog.firstRoot.setVisibility(View.VISIBLE);
                    dialog.headTop.setVisibility(View.VISIBLE);
                    dialog.headLayout.setVisibility(View.VISIBLE);
                    // Set to GONE rather than left at alpha 0, so the placeholder no longer takes
                    // up layout space.
                    dialog.moreView.setVisibility(View.GONE);
                }

            }
        });
        AnimatorSet animatorSet = new AnimatorSet();
        // Sequential order matters. The content becomes VISIBLE at the end of the first animator,
        // and the second then raises its alpha from 0 to 1.
        animatorSet.playSequentially(new Animator[]{objectAnimator, fadeInAnimator});
        animatorSet.start();
    }

    @Override
    final public void onAnimationEnd(Animation animation) {

    }

    @Override
    final public void onAnimationRepeat(Animation animation) {

    }
}
