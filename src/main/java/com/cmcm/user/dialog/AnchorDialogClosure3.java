package com.cmcm.user.dialog;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.view.LiveDialogFollowButton;

import java.util.List;

/**
 * Works out the follow state by checking whether the target's userId appears in the returned
 * account list.
 */
final class AnchorDialogClosure3 implements AsyncActionCallback {
    final AnchorDialog dialog;

    AnchorDialogClosure3(AnchorDialog anchorDialog) {
        this.dialog = anchorDialog;
    }

    @Override
    public final void onResult(int errorCode, final Object result) {
        if (errorCode == 1 && result != null) {
            final List resultList = (List) result;
            this.dialog.activity.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    if (dialog.accountInfo != null) {
                        dialog.followButton.setClickable(true);
                        // Starts at not-following; an empty or null list leaves it false.
                        dialog.isFollowing = false;
                        dialog.accountInfo.isPrivate = dialog.isFollowing;
                        List<AccountInfo> list = resultList;
                        if (list != null && list.size() > 0) {
                            for (AccountInfo accountInfo : list) {
                                // Throws if any returned entry has a null userId.
                                if (accountInfo.userId.equals(dialog.userId)) {
                                    dialog.isFollowing = true;
                                }
                            }
                        }
                        if (dialog.isFollowing) {
                            dialog.followButton.setFollowStatus(LiveDialogFollowButton.FollowStatus.FOLLOWING);
                        } else {
                            dialog.followButton.setFollowStatus(LiveDialogFollowButton.FollowStatus.NOT_FOLLOW);
                        }
                    }
                }
            });
        }
    }
}
