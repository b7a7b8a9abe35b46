/*
 * Shows the host's follow popup centred horizontally on an anchor view, either above it or just
 * below it, and always schedules its dismissal 4000 ms later.
 */
package com.cmcm.user;

import android.view.View;

import com.cmcm.live.utils.DimenUtils;
import com.cmcm.user.recommend.view.view.FollowBubbleView;

public final class HomePageFraShowFollowBubbleRunnable implements Runnable {
    final HomePageFra homePage;
    final View anchorView;
    final FollowBubbleView bubbleView;
    final boolean showAbove;
    public HomePageFraShowFollowBubbleRunnable(HomePageFra homePage, View anchorView, FollowBubbleView bubbleView, boolean showAbove) {
        this.homePage = homePage;
        this.anchorView = anchorView;
        this.bubbleView = bubbleView;
        this.showAbove = showAbove;
    }

    @Override
    public final void run() {
        if (!homePage.isActivityAlive()) {
            return;
        }

        int seturationWidth = anchorView.getMeasuredWidth();
        int seturationHeight = anchorView.getMeasuredHeight();
        int popWidth = bubbleView.getMeasuredWidth();
        int popHeight = bubbleView.getMeasuredHeight();
        int popMargin = DimenUtils.dpToPx(8.0f);
        int offsetX;
        int offsetY;
        // Offsets are relative to the anchor's bottom-left corner, as showAsDropDown uses; e.g. a
        // popup 200 wide over an anchor 100 wide gives offsetX -50, which centres it. Above raises
        // it by popup height plus anchor height, less the 8dp margin.
        if (showAbove) {
            offsetX = -(popWidth / 2 - seturationWidth / 2);
            offsetY = -(popHeight + seturationHeight - popMargin);
        } else {
            offsetX = -(popWidth / 2 - seturationWidth / 2);
            offsetY = -popMargin;
        }
        // Showing is skipped when the popup was already dismissed or the anchor has no window
        // token, yet the delayed dismiss below is still scheduled.
        if (null != homePage.followPopup && HomePageFra.hasWindowToken(anchorView)) {
            homePage.followPopup.showAsDropDown(anchorView, offsetX, offsetY);
        }
        homePage.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                homePage.dismissFollowPopup();
            }
        }, 4000);
    }
}
