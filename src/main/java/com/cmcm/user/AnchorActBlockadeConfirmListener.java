package com.cmcm.user;

import com.cm.common.util.ToastUtils;
import com.cmcm.letter.util.BlockadeConfirmInterface;
import com.cmcm.letter.util.BlockadeDialog;
import com.cmcm.user.dialog.FollowCommonManager;
import com.live.royal.R;

/**
 * Blockade dialog actions. Both outcomes report the action with the blocked flag and then close
 * the page.
 */
final class AnchorActBlockadeConfirmListener implements BlockadeConfirmInterface {
    final AnchorAct activity;
    final int blockType;

    AnchorActBlockadeConfirmListener(final AnchorAct activity, final int blockType) {
        this.activity = activity;
        this.blockType = blockType;
    }

    @Override
    public final void onConfirm() {
        // Scene 10000 is passed through as given. The isPrivate field is sent as the current
        // follow state.
        FollowCommonManager.followUserWithScene(10000, this.activity.accountInfo.userId, this.activity.accountInfo.isPrivate, new FollowCommonManager.FollowCommonCallBack() {
            @Override
            public final void onSuccess(final Object o, final boolean b) {
                activity.mainHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        // Confirm reports action 2, and cancel reports action 3.
                        BlockadeDialog.reportBlockAction(blockType, activity.blocked ? 1 : 0, 2);
                        ToastUtils.showResId(activity, R.string.blockade_unfollow, 0);
                        activity.finishWithBackwardTransition();
                    }
                });
            }

            // When the follow call fails, the dialog closes and the activity stays open.
            @Override
            public final void onError() {
            }
        });
    }

    @Override
    public final void onCancel() {
        BlockadeDialog.reportBlockAction(blockType, this.activity.blocked ? 1 : 0, 3);
        this.activity.finishWithBackwardTransition();
    }
}
