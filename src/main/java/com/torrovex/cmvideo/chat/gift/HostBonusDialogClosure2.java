package com.torrovex.cmvideo.chat.gift;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;

import com.cmcm.livesdk.R;

/**
 * Slides the description page back out and returns to the selection panel.
 */
public class HostBonusDialogClosure2 implements View.OnClickListener {
    private final HostBonusDialog hostDialog;

    public HostBonusDialogClosure2(HostBonusDialog dialog) {
        this.hostDialog = dialog;
    }

    @Override
    public void onClick(View v) {
        final View descLayout = hostDialog.descLayout;
        final HostBonusDialog dialog = hostDialog;
        // Uses the page width, which matches the panel width used on the way in when both share a
        // size.
        final int width = descLayout.getWidth();
        hostDialog.backButton.setVisibility(View.INVISIBLE);
        ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        animator.setDuration(400);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                descLayout.setTranslationX(width * value);
                descLayout.setAlpha(1.0f - value);
                dialog.selectPanel.setTranslationX(-width * (1.0f - value));
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public final void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Blocks other actions that check idle while the slide is running.
                hostDialog.idle = false;
            }

            @Override
            public final void onAnimationEnd(Animator animation, boolean isReverse) {
                hostDialog.idle = true;
                dialog.selectPanel.requestLayout();
                dialog.backButton.setVisibility(View.INVISIBLE);
                dialog.titleLabel.setText(R.string.bonus_select_title);
                descLayout.clearAnimation();
            }

            @Override
            public final void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                hostDialog.idle = true;
                dialog.backButton.setVisibility(View.INVISIBLE);
                dialog.selectPanel.requestLayout();
                dialog.titleLabel.setText(R.string.bonus_select_title);
                descLayout.clearAnimation();
            }
        });
        animator.start();
    }
}
