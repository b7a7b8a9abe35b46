package com.cmcm.cmlive.activity;

import android.support.v4.app.Fragment;

import com.cm.crash.ServiceConfigManager;
import com.cmcm.BloodEyeApplication;
import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.user.HomePageFra;
import com.cmcm.user.VideoListFragment;
import com.cmcm.user.personal.fragment.MyAttributeFragment;

/**
 * Deferred home screen setup: it clears cached home page data, shows reminders, registers the deep
 * link callback, and may offer the rating dialog.
 */
final class VideoListActivityDeferredSetupRunnable implements Runnable {
    final VideoListActivity this$0;

    VideoListActivityDeferredSetupRunnable(VideoListActivity videoListActivity) {
        this.this$0 = videoListActivity;
    }

    @Override
    public final void run() {
        this.this$0.handler.sendEmptyMessage(401);
        // Keyed home page data is dropped so that fragments reload it and do not show stale
        // entries.
        HomePageDataMgr.getInstance().clearAllKeyedData();
        this.this$0.showLetterReminder();
        this.this$0.updateCheckInPop();
        // The activity must implement DeepLinkChecker.IDeepLinkCallback, or this cast throws
        // ClassCastException.
        DeepLinkChecker.getInstance().setCallback((DeepLinkChecker.IDeepLinkCallback) this.this$0);
        // The rating prompt is considered only when the cloud switch is on (it defaults to true)
        // and the app has been in the foreground for at least half an hour.
        if (ServiceConfigManager.getInstance(this.this$0).getBoolean("register_app_life_status", true) && VideoListActivity.isHalfHourPassed(BloodEyeApplication.getInstance().resumeTime)) {
            Fragment fragment = this.this$0.currentFragment;
            if (fragment instanceof HomePageFra) {
                Fragment currentFragment = ((HomePageFra) fragment).getCurrentFragment();
                // homePageFra is dereferenced here without a null check. The branch is reached
                // only when currentFragment is a HomePageFra.
                if ((currentFragment instanceof VideoListFragment) && this.this$0.homePageFra.followHot) {
                    this.this$0.checkRatingDialog(2);
                }
            } else if ((fragment instanceof MyAttributeFragment) && this.this$0.homePageFra != null && this.this$0.homePageFra.followHot) {
                this.this$0.checkRatingDialog(2);
            }
        }
    }
}
