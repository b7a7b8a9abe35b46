/*
 * Queues task-bonus chests and shows them one at a time, first as a chest dialog and then as a
 * result dialog. A background HandlerThread handles message 1000: when the manager is active, the
 * queue is not empty and the current item is waiting, it takes the shared exclusive-dialog lock,
 * polls the next item under `lock` and posts the chest dialog to the UI handler. While a gift
 * animation plays or the dialog lock is busy, delayShowBonus retries on the UI handler every 5 s
 * with the same flow. Closing the result dialog releases the lock, calls scheduleNext to check the
 * queue again 1.5 s later, and tells callback whether more chests wait. startChestThread must run
 * before setActive can start this loop, and currentItem.state is the gate both threads read.
 */
package com.torrovex.cmvideo.chat.taskbonus;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.ralviria.recordlib.service.util.LogHelper;
import com.torrovex.cmvideo.chat.ChestDialog;
import com.torrovex.cmvideo.chat.ChestManager;
import com.torrovex.cmvideo.chat.giftanim.GiftAnimator;
import com.torrovex.cmvideo.chat.giftanim.GiftAnimatorHelper;
import com.torrovex.cmvideo.chat.gift_v2.SendGiftMessageV2;
import com.torrovex.cmvideo.chat.util.ExclusiveDialogBaseManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class TaskBonusManager {

    public boolean enabled = true;
    public VideoDataInfo videoInfo;
    /**
     * Shared with other exclusive dialogs; when it is null, acquireDialogLock returns false, so no
     * chest is ever shown and delayShowBonus keeps retrying every 5 s.
     */
    private ExclusiveDialogBaseManager.ExclusiveDialogLock dialogLock;
    /**
     * Dialog creation, callbacks and delayShowBonus retries run on this handler's thread, while
     * queue checks triggered by message 1000 run on chestHandler's thread.
     */
    Handler uiHandler;
    public TaskBonusInterface callback;
    public OnTaskBonusResultListener resultListener;
    boolean isOwner;
    Activity activity;
    /**
     * Guards polling the queue and replacing currentItem, which both the chest thread and the
     * UI-handler retry path do.
     */
    public final Object lock = new Object();

    /**
     * Starts as a placeholder with no bean in the waiting state, so the first check passes the
     * state test; getBean on it yields an empty bean.
     */
    public ChestItemBean currentItem = new ChestItemBean();
    /**
     * A concurrent queue lets both threads test and poll it without holding lock for the isEmpty
     * checks.
     */
    public Queue<ChestItemBean> queue = new ConcurrentLinkedQueue<ChestItemBean>();
    /**
     * Keys join boxId and taskSchedule as text, e.g. boxId "b7" with taskSchedule 2 gives "b72";
     * an entry is added only when a reward has status 1.
     */
    public HashMap<String, Boolean> openedBoxes = new HashMap<String, Boolean>();
    private static String logTag = "TaskBonusManager";

    /**
     * When false, queued 1000 messages and pending retries return without showing anything.
     */
    private boolean active = false;
    public HandlerThread chestThread;
    public Handler chestHandler;
    public Dialog chestDialog;
    public Dialog receiveDialog;
    /**
     * Passed unchanged to every chest dialog created here.
     */
    boolean chestFlag = false;

    private GiftAnimatorHelper giftHelper;

    /**
     * Only stores the collaborators; nothing runs until startChestThread is called.
     */
    public TaskBonusManager(final Activity activity, ExclusiveDialogBaseManager.ExclusiveDialogLock dialogLock,
                            final Handler uiHandler, boolean isOwner, VideoDataInfo videoInfo, GiftAnimatorHelper giftHelper) {
        this.activity = activity;
        this.dialogLock = dialogLock;
        this.uiHandler = uiHandler;
        this.videoInfo = videoInfo;
        this.isOwner = isOwner;
        this.giftHelper = giftHelper;
    }

    /**
     * Returns the chest and result dialogs still referenced, from zero to two entries; each
     * dialog's onDismissed clears its field, so closed dialogs drop out.
     */
    public final List<Dialog> getDialogs() {
        List<Dialog> list = new ArrayList<Dialog>();
        if (chestDialog != null) {
            list.add(chestDialog);
        }
        if (receiveDialog != null) {
            list.add(receiveDialog);
        }
        return list;
    }

    /**
     * False when no lock was supplied or the lock is held elsewhere; callers then retry through
     * delayShowBonus or scheduleNext.
     */
    final boolean acquireDialogLock() {
        return dialogLock != null && dialogLock.tryLock(this);
    }

    final void releaseDialogLock() {
        if (dialogLock != null) {
            dialogLock.unlock(this);
        }
    }

    /**
     * Each call creates a new thread and replaces chestHandler; the closing setActive(true) posts
     * the first queue check.
     */
    public final void startChestThread() {
        chestThread = new HandlerThread("ChestHandlerThread");
        chestThread.start();
        chestHandler = new ChestHandler(chestThread.getLooper());
        setActive(true);
    }

    /**
     * Turning on with a handler present queues an immediate check; turning off only sets the flag,
     * so before startChestThread this does nothing else.
     */
    public final void setActive(boolean active) {
        this.active = active;
        if (this.active && chestHandler != null) {
            chestHandler.sendEmptyMessage(1000);
        }
    }

    /**
     * Handler for chest
     */
    final class ChestHandler extends Handler {
        public ChestHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(Message msg) {
            // 1000 is the only message: check the queue and show the next chest if possible.
            switch (msg.what) {
                case 1000:
                    if (queue != null && !queue.isEmpty() && active) {
                        // Waiting state (-1) means no chest is in flight; any other state means a
                        // chest or result dialog for currentItem is still running, so the message
                        // is dropped and scheduleNext later re-triggers the check.
                        if (currentItem != null && currentItem.state == -1) {
                            boolean isGiftAnimating = isGiftAnimating();
                            LogHelper.d(logTag, "isGiftAnimating = " + String.valueOf(isGiftAnimating));
                            // Keep the chest off screen while a gift animation is playing and look
                            // again in 5 s.
                            if (isGiftAnimating) {
                                delayShowBonus();
                                return;
                            }
                        } else {
                            return;
                        }

                        // The lock taken here is held until the chest dialog's onDismissed
                        // releases it.
                        if (acquireDialogLock()) {
                            synchronized (lock) {
                                // Polling inside lock keeps this thread and the delayShowBonus
                                // runnable from taking items at the same time; a null result means
                                // another path emptied the queue after the isEmpty check, so the
                                // lock is given back.
                                ChestItemBean next = queue.poll();
                                if (next == null) {
                                    releaseDialogLock();
                                    return;
                                }
                                currentItem = next;

                                LogHelper.d("TaskBonusManager", "[boxid]" + currentItem.getBean().boxId);
                                // Moving to sliding makes further 1000 messages and pending
                                // retries back off until scheduleNext resets the state.
                                currentItem.state = ChestItemBean.STATE_CHEST_SLIDING;
                            }
                            // Dialogs must be built on the UI handler's thread, so the rest of the
                            // work is posted there.
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (isActivityAlive()) {
                                        LogHelper.d("TaskBonusManager", "[boxid-slidin]" + currentItem.getBean().boxId);
                                        chestDialog = ChestDialog.createTaskBonusDialog(activity, videoInfo, currentItem.getBean().boxPhase, currentItem.getBean().boxId, chestFlag, uiHandler, new ChestDialog.IChestDialogInterface() {
                                            @Override
                                            public final void onDismissed() {
                                                // Frees the lock so the result dialog opened after
                                                // the result can take it.
                                                releaseDialogLock();
                                                chestDialog = null;
                                            }

                                            @Override
                                            public final void onTaskBonusResult(TaskBonusDetailMessages.TaskBonusRewardMessages reward) {
                                                // No reward: mark the item waiting again and check
                                                // the queue in 1.5 s without a result dialog.
                                                if (reward == null) {
                                                    scheduleNext();
                                                    return;
                                                }

                                                // Ignores a second result for the same chest, and
                                                // results arriving after the activity has gone.
                                                if (!isActivityAlive() || currentItem.state == ChestItemBean.STATE_RESULT_DONE) {
                                                    return;
                                                }
                                                currentItem.state = ChestItemBean.STATE_RESULT_DONE;
                                                if (reward.status == 1) {
                                                    if (openedBoxes != null) {
                                                        openedBoxes.put(currentItem.getBean().boxId + currentItem.getBean().taskSchedule, true);
                                                    }
                                                }

                                                // If the lock cannot be taken, the result dialog is
                                                // skipped and the queue moves on after 1.5 s.
                                                if (acquireDialogLock()) {
                                                    receiveDialog = TaskBonusReceiveDialog.create(activity, resultListener, new TaskBonusReceiveDialog.IChestResultDialogInterface() {
                                                        @Override
                                                        public final void onDismissed() {
                                                            releaseDialogLock();
                                                            receiveDialog = null;
                                                            // setActive(true) queues an immediate check, which
                                                            // returns early if it still sees the done state;
                                                            // scheduleNext then marks the item waiting and
                                                            // queues a second check after 1500 ms.
                                                            setActive(true);
                                                            scheduleNext();
                                                            // The flag is false after the last queued chest,
                                                            // e.g. one item queued and just shown, and true
                                                            // while more remain.
                                                            if (queue != null && queue.isEmpty()) {
                                                                callback.onNextBonus(currentItem.getBean(), false);
                                                            } else {
                                                                callback.onNextBonus(currentItem.getBean(), true);
                                                            }
                                                        }

                                                        @Override
                                                        public final void onSendGift(String giftId, int finanType) {
                                                            // With no gift id or no video info nothing is sent;
                                                            // the result dialog still closes from its own click
                                                            // handler.
                                                            if (TextUtils.isEmpty(giftId)) {
                                                                return;
                                                            }

                                                            if (videoInfo == null) {
                                                                return;
                                                            }
                                                            // The gift goes to the broadcaster's userId in the
                                                            // current vid, with finanType passed as text.
                                                            SendGiftMessageV2 sendGiftMessage = new SendGiftMessageV2(
                                                                    giftId,
                                                                    videoInfo.userId,
                                                                    "1",
                                                                    "202",
                                                                    String.valueOf(finanType),
                                                                    videoInfo.vid,
                                                                    null,
                                                                    null,
                                                                    new AsyncActionCallback() {
                                                                        @Override
                                                                        public void onResult(int error, Object data) {

                                                                        }
                                                                    }, "");
                                                            HttpManager.getInstance().send(sendGiftMessage);

                                                            // Dismissing runs onDismissed above, which releases
                                                            // the lock and advances the queue.
                                                            if (receiveDialog != null) {
                                                                receiveDialog.dismiss();
                                                            }
                                                        }

                                                        @Override
                                                        public final void onOpenGift() {
                                                            // Pauses the queue, but the dismiss below leads to
                                                            // onDismissed, which calls setActive(true), so the
                                                            // pause ends once the result dialog's dismissal is
                                                            // handled.
                                                            setActive(false);
                                                            if (callback != null) {
                                                                callback.onChestClosed();
                                                            }

                                                            if (receiveDialog != null) {
                                                                receiveDialog.dismiss();
                                                            }
                                                        }
                                                    });
                                                    ((TaskBonusReceiveDialog) receiveDialog).setBeanData(isOwner, reward, videoInfo);
                                                    receiveDialog.show();
                                                } else {
                                                    scheduleNext();
                                                }
                                            }

                                            @Override
                                            public void onSnatchResult(ChestManager.SnatchResult result) {

                                            }
                                        });
                                        chestDialog.show();
                                        if (resultListener != null) {

                                        }
                                    } else {
                                        // The activity is gone: pending checks are cleared, and
                                        // the polled item stays in the sliding state, so later
                                        // checks return early until scheduleNext resets it.
                                        if (chestHandler != null) {
                                            chestHandler.removeCallbacksAndMessages(null);
                                        }
                                    }
                                }
                            });
                        } else {
                            delayShowBonus();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Retries showing the next chest after 5 s on the UI handler; each blocked attempt, by
     * animation or by a busy lock, schedules another one.
     */
    private void delayShowBonus() {
        LogHelper.d(logTag, "delayShowBonusDialog");
        uiHandler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                if (queue == null || queue.isEmpty()) {
                    return;
                }
                if (!active) {
                    return;
                }

                // Same waiting-state test as the chest thread uses: the value -1 is
                // STATE_CHEST_INITED.
                if (currentItem == null || currentItem.state != ChestItemBean.STATE_CHEST_INITED) {
                    return;
                }
                boolean isGiftAnimating = isGiftAnimating();
                LogHelper.d(logTag, "isGiftAnimating = " + String.valueOf(isGiftAnimating));
                if (isGiftAnimating) {
                    delayShowBonus();
                    return;
                }
                // The poll below runs on the UI handler's thread; lock keeps it from racing the
                // chest thread's poll.
                if (acquireDialogLock()) {
                    synchronized (lock) {
                        ChestItemBean next = queue.poll();
                        if (next == null) {
                            releaseDialogLock();
                            return;
                        }
                        currentItem = next;

                        LogHelper.d("TaskBonusManager", "[boxid]" + currentItem.getBean().boxId);
                        currentItem.state = ChestItemBean.STATE_CHEST_SLIDING;
                    }
                    // Builds the same chest and result dialogs, with the same callbacks, as the
                    // chest-thread path in handleMessage.
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (isActivityAlive()) {
                                LogHelper.d("TaskBonusManager", "[boxid-slidin]" + currentItem.getBean().boxId);
                                chestDialog = ChestDialog.createTaskBonusDialog(activity, videoInfo, currentItem.getBean().boxPhase, currentItem.getBean().boxId, chestFlag, uiHandler, new ChestDialog.IChestDialogInterface() {
                                    @Override
                                    public final void onDismissed() {
                                        releaseDialogLock();
                                        chestDialog = null;
                                    }

                                    @Override
                                    public final void onTaskBonusResult(TaskBonusDetailMessages.TaskBonusRewardMessages reward) {
                                        if (reward == null) {
                                            scheduleNext();
                                            return;
                                        }

                                        if (!isActivityAlive() || currentItem.state == ChestItemBean.STATE_RESULT_DONE) {
                                            return;
                                        }
                                        currentItem.state = ChestItemBean.STATE_RESULT_DONE;
                                        if (reward.status == 1) {
                                            if (openedBoxes != null) {
                                                openedBoxes.put(currentItem.getBean().boxId + currentItem.getBean().taskSchedule, true);
                                            }
                                        }

                                        if (acquireDialogLock()) {
                                            receiveDialog = TaskBonusReceiveDialog.create(activity, resultListener, new TaskBonusReceiveDialog.IChestResultDialogInterface() {
                                                @Override
                                                public final void onDismissed() {
                                                    releaseDialogLock();
                                                    receiveDialog = null;
                                                    setActive(true);
                                                    scheduleNext();
                                                    if (queue != null && queue.isEmpty()) {
                                                        callback.onNextBonus(currentItem.getBean(), false);
                                                    } else {
                                                        callback.onNextBonus(currentItem.getBean(), true);
                                                    }
                                                }

                                                @Override
                                                public final void onSendGift(String giftId, int finanType) {
                                                    if (TextUtils.isEmpty(giftId)) {
                                                        return;
                                                    }

                                                    if (videoInfo == null) {
                                                        return;
                                                    }
                                                    SendGiftMessageV2 sendGiftMessage = new SendGiftMessageV2(
                                                            giftId,
                                                            videoInfo.userId,
                                                            "1",
                                                            "202",
                                                            String.valueOf(finanType),
                                                            videoInfo.vid,
                                                            null,
                                                            null,
                                                            new AsyncActionCallback() {
                                                                @Override
                                                                public void onResult(int error, Object data) {

                                                                }
                                                            }, "");
                                                    HttpManager.getInstance().send(sendGiftMessage);

                                                    if (receiveDialog != null) {
                                                        receiveDialog.dismiss();
                                                    }
                                                }

                                                @Override
                                                public final void onOpenGift() {
                                                    setActive(false);
                                                    if (callback != null) {
                                                        callback.onChestClosed();
                                                    }

                                                    if (receiveDialog != null) {
                                                        receiveDialog.dismiss();
                                                    }
                                                }
                                            });
                                            ((TaskBonusReceiveDialog) receiveDialog).setBeanData(isOwner, reward, videoInfo);
                                            receiveDialog.show();
                                        } else {
                                            scheduleNext();
                                        }
                                    }

                                    @Override
                                    public void onSnatchResult(ChestManager.SnatchResult result) {

                                    }
                                });
                                chestDialog.show();
                                if (resultListener != null) {

                                }
                            } else {
                                if (chestHandler != null) {
                                    chestHandler.removeCallbacksAndMessages(null);
                                }
                            }
                        }
                    });
                } else {
                    // Lock still busy: try again after another 5 s, so retries continue while any
                    // exclusive dialog holds the lock.
                    delayShowBonus();
                }
            }
        }, 5000);
    }

    /**
     * Returns the current item to the waiting state and asks the chest thread to check the queue
     * in 1500 ms; without the reset, handleMessage would drop every later check.
     */
    final void scheduleNext() {
        currentItem.state = ChestItemBean.STATE_CHEST_INITED;
        if (chestHandler != null) {
            chestHandler.sendEmptyMessageDelayed(1000, 1500);
        }
    }

    /**
     * A gift counts as animating while the animator's current gift sits in a slot (slot other than -1).
     */
    private boolean isGiftAnimating() {
        boolean animating = false;
        // With no helper set, gift animation never holds a chest back.
        if (giftHelper != null) {
            GiftAnimator animator = giftHelper.animator;
            animating = animator != null && animator.currentGift != null && animator.currentGift.slot != -1;
        }
        return animating;
    }

    /**
     * Dialogs are shown only while the activity is neither finishing nor destroyed.
     */
    final boolean isActivityAlive() {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * Pairs a bonus bean with its display state, which moves from waiting to sliding when polled,
     * to done when a reward arrives, and back to waiting in scheduleNext.
     */
    public static class ChestItemBean {
        /**
         * 宝箱等待展示
         */
        public static final int STATE_CHEST_INITED = -1;
        /**
         * 在视频上显示宝箱
         */
        public static final int STATE_CHEST_SLIDING = 0;
        /**
         * 宝箱开启
         */
        public static final int STATE_RESULT_DONE = 3;
        public TaskBonusMessages.TaskBonusBean bean;
        public int state = STATE_CHEST_INITED;

        /**
         * Used for the placeholder currentItem, which has no bean.
         */
        ChestItemBean() {
            this.state = STATE_CHEST_INITED;
        }
        public ChestItemBean(TaskBonusMessages.TaskBonusBean task) {
            this.bean = task;
            this.state = STATE_CHEST_INITED;
        }


        /**
         * Never returns null: with no bean it returns a new empty bean on each call, whose boxId
         * is null and whose ints are 0, and changes to it are not kept.
         */
        public final TaskBonusMessages.TaskBonusBean getBean() {
            if (bean == null) {
                return new TaskBonusMessages.TaskBonusBean();
            }
            return bean;
        }

    }

    /**
     * onNextBonus is called after each result dialog closes, and onChestClosed when the viewer
     * takes the open-gift path.
     */
    public interface TaskBonusInterface {

        void onBonusShown(TaskBonusMessages.TaskBonusBean box);

        void onBonusOpened(TaskBonusMessages.TaskBonusBean box);

        void onNextBonus(TaskBonusMessages.TaskBonusBean preBox, boolean next);

        void onChestClosed();
    }

    /**
     * Carries no methods; it is passed through to TaskBonusReceiveDialog.create.
     */
    public interface OnTaskBonusResultListener {

    }
}
