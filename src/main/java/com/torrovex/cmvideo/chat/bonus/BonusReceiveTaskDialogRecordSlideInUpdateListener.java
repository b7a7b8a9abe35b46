package com.torrovex.cmvideo.chat.bonus;

import android.animation.ValueAnimator;
import android.view.View;

/**
 * Same mapping as the other slide listener: the view moves right by width·value and fades out,
 * while recordView slides in from -width.
 */
final class BonusReceiveTaskDialogRecordSlideInUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final BonusReceiveTaskDialog dialog;
    final View view;
    final int width;

    BonusReceiveTaskDialogRecordSlideInUpdateListener(BonusReceiveTaskDialog bonusReceiveTaskDialog, View view, int i) {
        this.dialog = bonusReceiveTaskDialog;
        this.view = view;
        this.width = i;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        float value = ((Float) animation.getAnimatedValue()).floatValue();
        this.view.setTranslationX(((float) this.width) * value);
        this.view.setAlpha(1.0f - value);
        // At value 1 recordView reaches translation 0 and the view is fully transparent.
        this.dialog.recordView.setTranslationX(-(1.0f - value) * ((float) this.width));
    }
}
