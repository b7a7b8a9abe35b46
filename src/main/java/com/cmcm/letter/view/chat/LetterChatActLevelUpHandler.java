package com.cmcm.letter.view.chat;

import com.cmcm.BloodEyeApplication;
import com.cmcm.cmlive.activity.event.RatingMsgEvent;
import com.cmcm.letter.message.rong.LetterSysMsgContent;
import com.cmcm.user.account.AccountActionUtil;
import com.cmcm.user.account.AccountManager;
import com.cmcm.util.FacebookHelper;
import com.cmcm.util.UaHelper;
import com.torrovex.cmvideo.chat.activity.LevelUpMsgBean;

import de.greenrobot.event.EventBus;

/**
 * Applies level-up system messages to the account, the analytics helpers and the level-up dialog.
 */
final class LetterChatActLevelUpHandler implements LetterChatMessageHandler.LevelUpListener {
    final LetterChatAct outer;

    LetterChatActLevelUpHandler(LetterChatAct letterChatAct) {
        this.outer = letterChatAct;
    }

    @Override
    public final void onLevelUp(LetterSysMsgContent letterSysMsgContent) {
        final LetterChatAct letterChatAct = this.outer;
        final LevelUpMsgBean parse = LevelUpMsgBean.parse(letterSysMsgContent.extra);
        // Only parsed messages that are system messages and report a reached level are applied.
        if (!(parse == null || !parse.isSystemMessage() || !parse.isLevelReached())) {
            // The account and dialog work is posted to the main handler, while the new-user flag
            // is set at once.
            letterChatAct.mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    AccountActionUtil.updateAccountLevel(parse.level, parse.curExp, parse.levelStartExp, parse.nextExp, "");
                    FacebookHelper.getInstance();
                    FacebookHelper.logLevelAchieved(parse.level);
                    BloodEyeApplication.getInstance().getApplicationContext();
                    UaHelper.getInstance();
                    UaHelper.onLevelUp(parse.level);
                    // The dialog is shown only when the activity is alive and has a dialog
                    // manager.
                    if (!(letterChatAct.destroyed || letterChatAct.isFinishing() || letterChatAct.isDestroyed() || letterChatAct.levelUpDialogsManager == null)) {
                        letterChatAct.levelUpDialogsManager.showLevelUp(parse);
                    }
                }
            });
            // The new-user flag is updated only from level 3 upward.
            if (parse.level >= 3) {
                AccountManager.getInstance().getCurrentAccount().isNewUser = parse.isNewUser;
            }
        }
        // Every system message sends a rating event, even when no level was reached; the flag is
        // true at level 10 or above.
        if (parse != null && parse.isSystemMessage()) {
            EventBus.getDefault().post(new RatingMsgEvent(parse.level >= 10));
        }
    }
}
