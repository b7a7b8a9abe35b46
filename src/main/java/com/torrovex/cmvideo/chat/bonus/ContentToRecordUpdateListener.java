/*
 * Watches a ValueAnimator's frames and, on the frame whose animated value is exactly 0, switches
 * the parent listener's dialog from the bonus content to the record list and shows the record
 * title. Every other frame does nothing, and the switch is skipped if bonusRoot or recordView is
 * null.
 */
package com.torrovex.cmvideo.chat.bonus;

import android.animation.ValueAnimator;
import android.view.View;

import com.cmcm.livesdk.R;

final class ContentToRecordUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final BonusReceiveTaskDialogContentToRecordAnimListener parent;

    ContentToRecordUpdateListener(BonusReceiveTaskDialogContentToRecordAnimListener contentToRecordAnimListener) {
        this.parent = contentToRecordAnimListener;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        float value = ((Float) animation.getAnimatedValue()).floatValue();
        if (value == 0.0f && this.parent.dialog.bonusRoot != null && this.parent.dialog.recordView != null) {
            this.parent.dialog.bonusRoot.setVisibility(View.GONE);
            this.parent.dialog.recordView.setVisibility(View.VISIBLE);
            this.parent.dialog.recordTitle.setVisibility(View.VISIBLE);
            this.parent.dialog.recordTitle.setText(R.string.present_record);
        }
    }
}
