package com.cmcm.user;

import com.cm.crash.ServiceConfigManager;
import com.cmcm.BloodEyeApplication;
import com.cmcm.user.dialog.FollowCommonManager;

import de.greenrobot.event.EventBus;

/**
 * Result of a follow toggle. b is true when the user is now following.
 */
final class AnchorActFollowResultCallback implements FollowCommonManager.FollowCommonCallBack {
    final AnchorAct activity;

    AnchorActFollowResultCallback(final AnchorAct activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess(final Object o, final boolean b) {
        this.activity.handler.post(new Runnable() {
            @Override
            public final void run() {
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    activity.hideLoading();
                    activity.bottomLayout.setEnabled(true);
                    // A new follow reopens the profile and shows the push tip if one is available.
                    if (b) {
                        activity.adapter.hasMore = true;
                        ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).setProfileClosed(activity.uid, false);
                        if (activity.pushTipManager != null) {
                            activity.pushTipManager.showTip(activity);
                        }
                    }
                    AnchorAct.refreshTopFansCard(activity);
                    EventBus.getDefault().post(new AnchorAct.AnchorActdoFavorEvent(activity.uid, b));

                }
            }
        });
    }

    @Override
    public final void onError() {
        this.activity.handler.post(new Runnable() {
            @Override
            public final void run() {
                // On error the follow flag is reverted and copied into accountInfo.isPrivate. The
                // page then loads again.
                activity.following = !activity.following;
                if (activity.accountInfo != null) {
                    activity.accountInfo.isPrivate = activity.following;
                }
                activity.onFirstLoad();
                activity.hideLoading();
                activity.bottomLayout.setEnabled(true);
                // The follow and message buttons are set after a 500 ms delay, using the reverted
                // state.
                activity.handler.postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        if (activity.following) {
                            activity.bottomLayout.setFollowStatus(true);
                            activity.bottomLayout.setMessageStatus(true);
                        }
                        else {
                            activity.bottomLayout.setFollowStatus(false);
                            activity.bottomLayout.setMessageStatus(false);
                        }
                    }
                }, 500L);
            }
        });
    }
}
