/*
 * Creates, tracks and chains a level templet's guide, award and result dialogs, acting as the
 * resolve listener for each. Two exclusive locks gate display. guideLock covers the guide, and
 * awardLock is shared by the award dialog and the result dialog that follows it. onResolved
 * releases the lock, drops the matching weak reference and forwards guide results to the caller's
 * listener. After an award dialog, it takes awardLock again to show the grab result. Dialogs are
 * held weakly, so isAlive checks each reference before use.
 */
package com.cmcm.game.leveltemplet.dialog;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.cm.crash.ServiceConfigManager;
import com.cmcm.game.BaseResolveListener;
import com.cmcm.game.GameBaseDialog;
import com.cmcm.game.TempletGrabRewardMessage;
import com.cmcm.game.TempletRewardMsgContent;
import com.cmcm.user.account.AccountManager;
import com.cmcm.util.HandlerUtils;
import com.torrovex.cmvideo.chat.util.ExclusiveDialogBaseManager;

import java.lang.ref.WeakReference;

public class LevelTempletDialogManager implements BaseResolveListener {

    private Context context;
    private boolean isHost;

    private OnResolveListener resolveListener;

    private WeakReference<GameBaseDialog<Boolean>> guideDialogRef;
    /**
     * Weak references let a dialog be collected without this manager keeping it alive; each is set
     * when a dialog is shown and cleared in onResolved.
     */
    public WeakReference<GameBaseDialog<TempletGrabRewardMessage.RewardResult>> awardDialogRef;
    private WeakReference<GameBaseDialog<TempletGrabRewardMessage.RewardResult>> resultDialogRef;

    private ServiceConfigManager configManager;
    public Handler handler;

    private ExclusiveDialogBaseManager.ExclusiveDialogLock guideLock;
    private ExclusiveDialogBaseManager.ExclusiveDialogLock awardLock;

    /**
     * Public and only read here; once it is true, showGuide, showAward and the result step in
     * onResolved show nothing.
     */
    public boolean released;

    private String templetId;

    public LevelTempletDialogManager(Context context, boolean isHost, ExclusiveDialogBaseManager.ExclusiveDialogLock guideLock, ExclusiveDialogBaseManager.ExclusiveDialogLock awardLock, String templetIdx) {
        this.context = context;
        this.isHost = isHost;
        configManager = ServiceConfigManager.getInstance(this.context);
        this.guideLock = guideLock;
        this.awardLock = awardLock;
        this.templetId = templetIdx;
        handler = HandlerUtils.getHandler(this.context);
    }

    private boolean acquireLock(ExclusiveDialogBaseManager.ExclusiveDialogLock lock) {
        // A null lock counts as not acquired, so the dialog it guards is not shown.
        return lock != null && lock.tryLock(this);
    }

    private void releaseLock(ExclusiveDialogBaseManager.ExclusiveDialogLock lock) {
        if (lock != null) {
            lock.unlock(this);
        }
    }

    public final void showGuide(int prevLevel, int configLevel, String iconDir, OnResolveListener listener) {

        if (released || context == null) {
            return;
        }

        // A guide still on screen is closed and detached, so its resolution no longer reaches this
        // manager.
        if (isAlive(guideDialogRef) && guideDialogRef.get().isShowing()) {
            guideDialogRef.get().dismiss();
            guideDialogRef.get().setResolveListener(null);
        }

        // Replaced even when no new guide is shown below.
        resolveListener = listener;

        if (shouldShowGuide(prevLevel, configLevel, iconDir)) {
            // If the lock is held elsewhere, the call ends without a dialog.
            if (acquireLock(guideLock)) {
                LevelTempletGuideDialog dialog = new LevelTempletGuideDialog(context, isHost, prevLevel, iconDir, templetId);
                guideDialogRef = new WeakReference<>(dialog);
                dialog.setResolveListener(this);
                dialog.show();
            }
        }
    }

    public final boolean shouldShowGuide(int prevLevel, int configLevel, String iconDir) {
        // Shows the guide when prevLevel is 1 to configLevel and the value stored for this user,
        // role and iconDir is below prevLevel. The guide stores its level when dismissed: with
        // stored 2 and prevLevel 3 it shows, after which 3 is stored and level 3 no longer
        // qualifies.
        return prevLevel > 0 && prevLevel <= configLevel
                && configManager != null && configManager.getKeyedInt(AccountManager.getInstance().getUserId(), isHost, iconDir) < prevLevel;
    }

    public final void showAward(final TempletRewardMsgContent msg, String iconDir) {
        if (released || context == null || msg == null || TextUtils.isEmpty(iconDir)) {
            return;
        }

        // The lock is taken before the old award dialog is closed; if another holder has it, the
        // message is ignored.
        if (!acquireLock(awardLock)) {
            return;
        }

        if (isAlive(awardDialogRef) && awardDialogRef.get().isShowing()) {
            awardDialogRef.get().dismiss();
            awardDialogRef.get().setResolveListener(null);
        }

        // iconDir is passed as the award dialog's grab key, which is sent with the grab request.
        LevelTempletAwardDialog dialog = new LevelTempletAwardDialog(context, msg, iconDir, isHost, templetId);
        awardDialogRef = new WeakReference<>(dialog);
        dialog.setResolveListener(this);
        dialog.show();
    }

    public final void dismissAll() {
        // Only references to dialogs still showing are cleared; no lock is released here.
        if (isAlive(awardDialogRef) && awardDialogRef.get().isShowing()) {
            awardDialogRef.get().dismiss();
            awardDialogRef = null;
        }

        if (isAlive(resultDialogRef) && resultDialogRef.get().isShowing()) {
            resultDialogRef.get().dismiss();
            resultDialogRef = null;
        }

        if (isAlive(guideDialogRef) && guideDialogRef.get().isShowing()) {
            guideDialogRef.get().dismiss();
            guideDialogRef = null;
        }
    }

    @Override
    public final void onResolved(GameBaseDialog dialog) {
        // Award and result dialogs share awardLock, so either one releases it.
        boolean isAward = dialog instanceof LevelTempletAwardDialog;
        if (isAward || dialog instanceof LevelTempletResultDialog) {
            releaseLock(awardLock);
        } else if (dialog instanceof LevelTempletGuideDialog) {
            releaseLock(guideLock);
        }

        boolean isGuide = dialog instanceof LevelTempletGuideDialog;
        if (isGuide) {
            guideDialogRef = null;
        } else if (isAward) {
            awardDialogRef = null;
        } else if (dialog instanceof LevelTempletResultDialog) {
            resultDialogRef = null;
        }

        // Only guide resolutions reach the caller's listener.
        if (isGuide && resolveListener != null) {
            resolveListener.onResolved(dialog);
        }

        // When applyLtrLayout returns 1, or the dialog is not an award dialog, no result dialog
        // follows.
        if (dialog.applyLtrLayout() == 1 || !isAward) {
            return;
        }

        // 抢奖结束后显示结果（任何结果都弹出）
        TempletGrabRewardMessage.RewardResult result = (TempletGrabRewardMessage.RewardResult) dialog.getResultValue();

        // awardLock was released above, so it is taken again to cover the result dialog; if that
        // fails, no result is shown.
        if (released || context == null || !acquireLock(awardLock)) {
            return;
        }

        if (isAlive(resultDialogRef) && resultDialogRef.get().isShowing()) {
            resultDialogRef.get().dismiss();
            resultDialogRef.get().setResolveListener(null);
        }

        LevelTempletResultDialog resultDialog = new LevelTempletResultDialog(result, context);
        resultDialogRef = new WeakReference<>(resultDialog);
        resultDialog.setResolveListener(this);
        resultDialog.show();

        awardDialogRef = null;
    }

    public static boolean isAlive(WeakReference ref) {
        return ref != null && ref.get() != null;
    }

    public interface OnResolveListener {
        void onResolved(GameBaseDialog dialog);
    }

    /**
     * Wraps showAward so it can be posted to a Handler, such as the public handler field.
     */
    public static final class ShowAwardRunnable implements Runnable {
        final LevelTempletDialogManager manager;
        final TempletRewardMsgContent content;
        final String iconDir;

        public ShowAwardRunnable(LevelTempletDialogManager manager, TempletRewardMsgContent content, String iconDir) {
            this.manager = manager;
            this.content = content;
            this.iconDir = iconDir;
        }

        @Override
        public final void run() {
            this.manager.showAward(this.content, this.iconDir);
        }
    }
}
