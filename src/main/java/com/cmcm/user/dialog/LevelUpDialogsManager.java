/*
 * Queues a level-up message and shows one dialog for it after a 1.5 second delay, using a Handler
 * bound to the looper of the thread that first calls showLevelUp. Each dialog is shown only while
 * an optional exclusive-dialog lock, shared with other dialog users, is held. A level-1 message
 * that carries coins shows the tier dialog first; when that dialog is dismissed, the action dialog
 * shows the same message. Every other message shows the new-level dialog. Each dialog's dismiss
 * listener clears its field and unlocks, and release() cancels pending work and drops the
 * activity, so later calls do nothing.
 */
package com.cmcm.user.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.torrovex.cmvideo.chat.activity.LevelUpMsgBean;
import com.torrovex.cmvideo.chat.util.ExclusiveDialogBaseManager;

/**
 * Des: 等级提升通知管理容器
 */
public class LevelUpDialogsManager {
    /*
    * 提升等级升起的变更等级的窗口
    * */
    LevelUpDialog0 levelTierDialog;
    /**
     * Optional lock passed to tryLock and unlock with this manager as owner; when it is null,
     * every dialog is shown without coordination.
     */
    ExclusiveDialogBaseManager.ExclusiveDialogLock dialogLock;
    /**
     * Host for every dialog; release sets it to null, and each null or finishing check then stops
     * the flow.
     */
    Activity activity;
    /**
     * Latest message given to showLevelUp. The handler reads it only when the delayed message
     * fires, so only the newest of several quick calls is shown.
     */
    LevelUpMsgBean levelUpMessage;
    /*
    * 新用户等级提升的窗口
    * */
    LevelUpDialog1 actionDialog;
    /*
    * 老用户等级提升的窗口
    * */
    LevelUpDialogNew newLevelDialog;
    /**
     * Created on the first showLevelUp and reused afterwards; it only ever carries message code 1.
     */
    private Handler dismissHandler;
    /**
     * Set by release and never reset; the handler and the tier dialog's dismiss listener check it
     * before opening anything.
     */
    boolean released = false;
    /**
     * Listener handed to the action dialog that follows the tier dialog.
     */
    LevelUpDialog1.DialogActionInterF dialogAction;

    public LevelUpDialogsManager(Activity activity, ExclusiveDialogBaseManager.ExclusiveDialogLock dialogLock,
                                 LevelUpDialog1.DialogActionInterF dialogAction) {
        this.activity = activity;
        this.dialogAction = dialogAction;
        this.dialogLock = dialogLock;
    }

    /**
     * Example: calls at 0 ms and 1000 ms each remove the pending message and post a new one, so a
     * single dialog appears at about 2500 ms for the second message. An absent or finishing
     * activity releases the manager for good.
     */
    public final void showLevelUp(LevelUpMsgBean levelUpMsgBean) {
        if (this.activity == null || this.activity.isFinishing()) {
            release();
            return;
        }
        if (levelUpMsgBean == null) {
            return;
        }

        // Closes whatever is on screen so the new message does not stack on top of an older
        // dialog.
        dismissDialogs();
        this.levelUpMessage = levelUpMsgBean;

        if (this.dismissHandler == null) {
            this.dismissHandler = new Handler() {
                public final void handleMessage(Message message) {
                    super.handleMessage(message);
                    // Level-1 messages with coins go to the tier dialog chain; everything else,
                    // including level 1 without coins, goes to the new-level dialog.
                    if (message.what == 1) {
                        if (levelUpMessage != null
                                && levelUpMessage.coinGet > 0
                                && levelUpMessage.level == 1) {
                            if (released) {
                                return;
                            }
                            if (activity == null || activity.isFinishing()) {
                                return;
                            }
                            //1级升级弹窗互斥
                            if (!acquireLock(dialogLock)) {
                                return;
                            }
                            //1级以及新用户显示的弹窗
                            levelTierDialog = new LevelUpDialog0(activity);
                            // Captured for the dismiss listener; this branch only runs at level 1,
                            // so the listener's level check always passes here.
                            final int currentLevel = levelUpMessage.level;
                            levelTierDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                public final void onDismiss(DialogInterface dialogInterface) {
                                    if (dialogLock != null) {
                                        // Unlocks before taking the lock again below, so the
                                        // follow-up dialog can take the lock the tier dialog held.
                                        dialogLock.unlock(LevelUpDialogsManager.this);
                                    }
                                    levelTierDialog = null;
                                    if (currentLevel == 1) {
                                        if (released) {
                                            return;
                                        }
                                        if (activity == null || activity.isFinishing()) {
                                            return;
                                        }
                                        // The lock is taken again because another dialog may have
                                        // claimed it between the two dialogs.
                                        if (!acquireLock(dialogLock)) {
                                            return;
                                        }
                                        actionDialog = LevelUpDialog1.bindDialogManager(activity);
                                        actionDialog.data = levelUpMessage;
                                        actionDialog.actionListener = dialogAction;
                                        actionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                            public final void onDismiss(DialogInterface dialogInterface) {
                                                actionDialog = null;
                                                if (dialogLock != null) {
                                                    dialogLock.unlock(LevelUpDialogsManager.this);
                                                }
                                            }
                                        });
                                        // The activity can finish while the dialog is being built,
                                        // so it is checked once more before show.
                                        if (activity == null || activity.isFinishing()) {
                                            return;
                                        }
                                        actionDialog.show();
                                    }
                                }
                            });
                            levelTierDialog.level = levelUpMessage.level;
                            if (activity == null || activity.isFinishing()) {
                                return;
                            }
                            levelTierDialog.show();
                            return;
                        } else if (released) {
                            return;
                        } else {
                            if (activity == null || activity.isFinishing()) {
                                return;
                            }
                            if (!acquireLock(dialogLock)) {
                                return;
                            }
                            //升级弹窗，非首次等级提升
                            newLevelDialog = LevelUpDialogNew.create(activity, levelUpMessage);
                            newLevelDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                public final void onDismiss(DialogInterface dialogInterface) {
                                    newLevelDialog = null;
                                    if (dialogLock != null) {
                                        dialogLock.unlock(LevelUpDialogsManager.this);
                                    }
                                }
                            });
                            if (activity == null || activity.isFinishing()) {
                                return;
                            }
                            newLevelDialog.show();
                            return;
                        }
                    }
                }
            };
        }
        // Removing first keeps at most one display pending, as in the example above.
        dismissHandler.removeMessages(1);
        this.dismissHandler.sendEmptyMessageDelayed(1, 1500);
    }


    /**
     * Dismisses first, then marks the manager released and empties the handler's queue, so a
     * pending display never fires; the manager is not usable afterwards.
     */
    public final void release() {
        dismissDialogs();
        this.released = true;
        if (this.dismissHandler != null) {
            this.dismissHandler.removeCallbacksAndMessages(null);
        }
        this.activity = null;
    }

    /**
     * With no lock there is nothing to coordinate with, so the answer is yes.
     */
    private boolean acquireLock(ExclusiveDialogBaseManager.ExclusiveDialogLock exclusiveDialogLock) {
        if (exclusiveDialogLock != null) {
            return exclusiveDialogLock.tryLock(this);
        }
        return true;
    }

    /**
     * The tier and action dialogs are dismissed only while showing, and the new-level dialog
     * whenever it exists; dismissing runs their listeners, which unlock.
     */
    public final void dismissDialogs() {
        if (this.levelTierDialog != null && this.levelTierDialog.isShowing()) {
            this.levelTierDialog.dismiss();
        }
        if (this.actionDialog != null && this.actionDialog.isShowing()) {
            this.actionDialog.dismiss();
        }
        if (this.newLevelDialog != null) {
            this.newLevelDialog.dismiss();
        }
    }
}
