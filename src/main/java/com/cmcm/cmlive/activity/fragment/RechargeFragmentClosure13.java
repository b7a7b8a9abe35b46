/*
 * Callbacks for the fragment's bonus countdown timer. Each tick formats the remaining
 * milliseconds, puts them into the bonus_count_down string, and writes that text to both the full
 * and the mini countdown text views. When the timer finishes, both countdown layouts are hidden
 * and the page listener is told. Every view and the listener are null-checked, so the timer can
 * fire before the views exist or after they are gone.
 */
package com.cmcm.cmlive.activity.fragment;

import android.content.res.Resources;

import com.cmcm.BloodEyeApplication;
import com.cmcm.util.AutoDateAndTimeUtil;
import com.cmcm.util.MyCountDownTimer;
import com.live.royal.R;
import android.view.View;

final class RechargeFragmentClosure13 implements MyCountDownTimer.CountDownLitener {
    final RechargeFragment fragment;

    RechargeFragmentClosure13(RechargeFragment rechargeFragment) {
        this.fragment = rechargeFragment;
    }

    @Override
    public final void onTick(long millisLeft) {
        String timeStr = AutoDateAndTimeUtil.formatDuration(millisLeft);
        // Resources come from the application rather than the fragment, so a tick still formats
        // its text if the fragment is no longer attached.
        Resources resources = BloodEyeApplication.getInstance().getResources();
        String text = resources.getString(R.string.bonus_count_down, timeStr);
        if (this.fragment.bonusCountdownText != null) {
            this.fragment.bonusCountdownText.setText(text);
        }
        if (this.fragment.miniBonusCountdownText != null) {
            this.fragment.miniBonusCountdownText.setText(text);
        }
    }

    @Override
    public final void onFinish() {
        // On finish both layouts go GONE, not just invisible, so they take no space in the page.
        if (this.fragment.miniBonusCountdownLayout != null) {
            this.fragment.miniBonusCountdownLayout.setVisibility(View.GONE);
        }
        if (this.fragment.bonusCountdownLayout != null) {
            this.fragment.bonusCountdownLayout.setVisibility(View.GONE);
        }
        // The page listener is told last, after both layouts are already hidden.
        if (this.fragment.pageListener != null) {
            this.fragment.pageListener.onPageHidden();
        }
    }
}
