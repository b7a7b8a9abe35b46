package com.cmcm.user.dialog;

import android.text.TextUtils;

import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.view.LiveDialogFollowButton;
import com.torrovex.cmvideo.chat.activity.IMStateMachine;

import de.greenrobot.event.EventBus;

/**
 * Follow result handler: re-enables the follow button and reports the new state once the request
 * settles.
 */
final class AnchorDialogClosure10 implements FollowCommonManager.FollowCommonCallBack {
    final AnchorDialog dialog;

    AnchorDialogClosure10(AnchorDialog anchorDialog) {
        this.dialog = anchorDialog;
    }

    @Override
    public final void onSuccess(Object resultInfo, final boolean isFormCardLive) {
        // Progress is hidden on the calling thread; everything that touches views is posted to
        // uiHandler.
        AnchorDialog.hideProgress(this.dialog);
        if (this.dialog.accountInfo != null) {
            this.dialog.accountInfo.relation = AccountInfo.resolveErrorCode(this.dialog.accountInfo.relation, this.dialog.accountInfo.isPrivate);
        }
        this.dialog.uiHandler.post(new Runnable() {
            @Override
            public final void run() {
                // Only followSource 0 posts chat follow notices, and only when the card came from
                // a live room.
                if (dialog.followSource == 0) {
                    // Following the room owner, when not self, gets the owner notice; any other
                    // broadcaster gets the general notice.
                    if (dialog.isBroadcaster && !dialog.isSelf && isFormCardLive && TextUtils.equals(dialog.userId, dialog.ownerId)) {
                        EventBus.getDefault().post(new IMStateMachine.FollowBoZhuNotication(isFormCardLive, dialog.userId, dialog.userName));
                    } else if (dialog.isBroadcaster && isFormCardLive) {
                        EventBus.getDefault().post(new IMStateMachine.FollowOtherNotication(isFormCardLive, dialog.userId, dialog.userName));
                    }
                }
                dialog.followButton.setClickable(true);
                if (dialog.isFollowing) {
                    dialog.followButton.setFollowStatus(LiveDialogFollowButton.FollowStatus.FOLLOWING);
                } else {
                    dialog.followButton.setFollowStatus(LiveDialogFollowButton.FollowStatus.NOT_FOLLOW);
                }
                if (dialog.callback != null) {
                    dialog.callback.onButtonClick(null, AnchorBaseDialog.AnchorButtonType.FOLLOW);
                }
                if (dialog.pendingFollowCallback != null) {
                    // Receives isFormCardLive rather than isFollowing, unlike followStatusCallback
                    // below.
                    dialog.pendingFollowCallback.onFollowChanged(dialog.userId, isFormCardLive);
                }
                if (dialog.followStatusCallback != null) {
                    dialog.followStatusCallback.onFollowChanged(dialog.userId, dialog.isFollowing);
                }
            }
        });
    }

    @Override
    public final void onError() {
        AnchorDialog.hideProgress(this.dialog);
        this.dialog.uiHandler.post(new Runnable() {
            @Override
            public final void run() {
                dialog.followButton.setClickable(true);
                if (dialog.accountInfo != null) {
                    // Flips isFollowing back, so the caller must have flipped it optimistically
                    // before the request; with null accountInfo nothing is reverted.
                    dialog.isFollowing = !dialog.isFollowing;
                    dialog.updateFollowCount();
                    dialog.accountInfo.isPrivate = dialog.isFollowing;
                    if (dialog.followStatusCallback != null) {
                        dialog.followStatusCallback.onFollowChanged(dialog.userId, dialog.isFollowing);
                    }
                }
            }
        });
    }
}
