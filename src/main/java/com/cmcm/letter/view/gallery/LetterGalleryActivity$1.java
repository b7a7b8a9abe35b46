package com.cmcm.letter.view.gallery;

import android.support.v4.view.ViewPager;

/**
 * Keeps the activity's position and the "n/total" text in step with the pager.
 */
final class LetterGalleryActivity$1 implements ViewPager.OnPageChangeListener {
    final LetterGalleryActivity activity;

    LetterGalleryActivity$1(LetterGalleryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageSelected(int position) {
        activity.position = position;
        // This is updated even when the number indicator is hidden, which is harmless.
        activity.numberIndicator.setText(String.valueOf((activity.position + 1 + "/" + activity.chatInfos.size())));
    }
}
