package com.cmcm.letter.view.chat;

import com.cmcm.BloodEyeApplication;
import com.cmcm.letter.message.rong.notification.AdminManageMsgContent;
import com.cmcm.letter.util.LetterDispatcher;
import com.cmcm.letter.view.ui.FamilyPrivilegeConfig;
import com.cmcm.user.dialog.DialogUtils;
import com.live.royal.R;
import android.view.View;

/**
 * Applies group change notifications to the chat activity.
 */
final class LetterChatActGroupUpdateHandler implements LetterChatMessageHandler.OnGroupUpdateListener {
    final LetterChatAct outer;

    LetterChatActGroupUpdateHandler(LetterChatAct letterChatAct) {
        this.outer = letterChatAct;
    }

    @Override
    public final void onGroupUpdated() {
        // Group info is requested only once the user info is loaded.
        if (this.outer.userInfo != null) {
            this.outer.requestGroupInfo();
        }
    }

    @Override
    public final void onSelfLeft() {
        this.outer.releaseGroupAudio();
        if (this.outer.groupOperateButton != null) {
            this.outer.groupOperateButton.setVisibility(View.GONE);
        }
        LetterChatAct.hideKingdomTask(this.outer);
    }

    @Override
    public final void onGroupDismissed() {
        String string;
        this.outer.releaseGroupAudio();
        if (this.outer.groupOperateButton != null) {
            this.outer.groupOperateButton.setVisibility(View.GONE);
        }
        // Family groups show the kingdom tip instead of the generic disbanded text.
        String string2 = this.outer.getResources().getString(R.string.group_disbanded);
        if (this.outer.isFamily) {
            string = this.outer.getResources().getString(R.string.kingdom_dismiss_tip);
        } else {
            string = string2;
        }
        DialogUtils.showFamilyFrozenDialog(this.outer, string).show();
        LetterChatAct.hideKingdomTask(this.outer);
    }

    @Override
    public final void onAdminChanged(AdminManageMsgContent adminManageMsgContent) {
        LetterChatAct.forwardAdminManageMsg(this.outer, adminManageMsgContent);
    }

    @Override
    public final void onGroupInfoChanged() {
        this.outer.requestGroupTaskStatus();
    }

    @Override
    public final void onMemberChanged(int i) {
        LetterChatAct.updateExtraLevel(this.outer, i);
        this.outer.levelImage.loadImageTag(FamilyPrivilegeConfig.getLevelIconName(i));
        // Activity state 2 shows the upgrade right away; in any other state the gid is saved for
        // later.
        if (BloodEyeApplication.getInstance().getActivityState(this.outer) == 2) {
            LetterChatAct.openFamilyUpgradeDialog(this.outer, i);
        } else {
            LetterDispatcher.getInstance();
            // userInfo is read here without a null check.
            LetterDispatcher.saveFamilyUpgradeGid(this.outer.userInfo.userId);
        }
    }
}
