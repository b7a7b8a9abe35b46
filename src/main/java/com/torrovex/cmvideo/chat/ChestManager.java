/*
 * Queues incoming chest messages and shows them one at a time. A background HandlerThread takes
 * items from the queue, and the UI handler shows a ChestDialog for each one, followed by a
 * BonusReceiveTaskDialog when there is a result. An item moves through chestState -1, 0, 1, 3 and
 * back to -1 via cancelCurrentAndNext, which sends message 1000 again so the next item is taken
 * only once currentChest is idle. The shared ExclusiveDialogLock must be acquired before each
 * dialog and is released in that dialog's dismiss callback. start() must run first, because it
 * creates the background handler.
 */
package com.torrovex.cmvideo.chat;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.torrovex.cmvideo.chat.bonus.BonusReceiveTaskDialog;
import com.torrovex.cmvideo.chat.bonus.BonusReport;
import com.torrovex.cmvideo.chat.msgcontent.BonusMsgContent;
import com.torrovex.cmvideo.chat.taskbonus.TaskBonusDetailMessages;
import com.torrovex.cmvideo.chat.util.ExclusiveDialogBaseManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 红包的管理器，负责收到红包消息后，开红包而话框的发起、开红包结果的接收、领取任务弹框的发起等
 *
 */
public class ChestManager {

  /**
   * Called when a snatch result has grabType 2. The queue is disabled just before this call and
   * stays stopped until something calls setQueueEnabled(true).
   */
  public interface OnMoreActionListener {
    public void onMoreAction(String bonunId, String link);
  }
  public OnMoreActionListener moreActionListener;

  public interface OnChestResultListener {
    public void onChestResult();
  }

  public OnChestResultListener chestResultListener;

  /**
   * context must be an Activity, because it is cast to Activity to check isFinishing before each
   * dialog is shown.
   */
  public ChestManager(Context context, ExclusiveDialogBaseManager.ExclusiveDialogLock lock, Handler uiHandler, String roomid, boolean isTaskBonusMode) {
    this.context = context;
    this.dialogLock = lock;
    this.uiHandler = uiHandler;
    this.roomId = roomid;
    this.taskBonusMode = isTaskBonusMode;
  }

  public static class SnatchResult {
    public boolean success = false;
    public int grabType;
    public int sourceType;
    public int gold;
    public int remainGold;
    public String link;
    public String bonusId;
    public int sponsorUid;
    public String sponsorFace;
    public String sponsorNickname;
    public String sponsorLink;
  }

  public static class ChestItemBean {

    public String bonusId;
    public int gold;
    public String userId;
    public String userNickname;
    public String userLogoUrl;
    String coinDesc;
    public int chestState = -1;// -1 idle, 0 taken from the queue, 1 dialog created, 3 result handled
    int permill;
    public ChestItemBean() {
      chestState = -1;
    }
    public ChestItemBean(BonusMsgContent content) {
      chestState = -1;
      this.bonusId = content.getBonusId();
      this.gold = content.getGold();
      this.userId = content.getUserId();
      this.userNickname = content.getUserNickname();
      this.userLogoUrl = content.getUserLogoUrl();
      this.permill = content.getPermill();
      coinDesc = content.getCoin_desc();
    }
  }

  boolean autoOpen = false;
  public View chestAnchor;

  /**
   * Guards the step that takes an item from the queue and sets its state.
   */
  public final Object lock = new Object();

  Context context;
  public HandlerThread handlerThread;
  public Handler handler;
  Handler uiHandler;

  public Dialog snatchDialog;
  public Dialog bonusDialog;

  ExclusiveDialogBaseManager.ExclusiveDialogLock dialogLock;

  /**
   * Starts as an idle empty bean, so the first message 1000 sees state -1 and takes an item from
   * the queue.
   */
  public ChestItemBean currentChest = new ChestItemBean();

  /**
   * Items are taken on the background handler thread. The concurrent queue allows items to be
   * added from other threads at the same time.
   */
  public Queue<ChestItemBean> chestQueue = new ConcurrentLinkedQueue<ChestItemBean>();

  /**
   * The key is bonusId and userId joined directly. For example, bonus "b7" and user "42" give the
   * key "b742". Entries are added only for successful snatches.
   */
  public HashMap<String, Boolean> openedChests = new HashMap<String, Boolean>();
  String roomId;
  boolean taskBonusMode;
  private boolean queueEnabled = false;

  /**
   * Returns false when no lock was supplied, so in that case every item is cancelled and no dialog
   * is shown.
   */
  final boolean tryAcquireLock() {
    if (dialogLock != null) {
      return dialogLock.tryLock(ChestManager.this);
    }
    return false;
  }

  /**
   * Creates the background thread and handler, then enables the queue, which sends the first
   * message 1000.
   */
  public final void start() {
    handlerThread = new HandlerThread("ChestHandlerThread");
    handlerThread.start();
    handler = new ChestHandler(handlerThread.getLooper());
    setQueueEnabled(true);
  }

  /**
   * Enabling the queue sends message 1000 so that waiting items resume. Disabling it only stops
   * future polls and does not close any dialog that is already showing.
   */
  public final void setQueueEnabled(boolean enabled) {
    queueEnabled = enabled;
    if (queueEnabled && handler != null) {
      handler.sendEmptyMessage(1000);
    }
  }

  final class ChestHandler extends Handler {
    public ChestHandler(Looper looper) {
      super(looper);
    }

    @Override
    public final void handleMessage(Message msg) {
      if (msg.what == 1000) {
        if (chestQueue != null && !chestQueue.isEmpty() && queueEnabled) {
          // An item is taken only when the current one is idle. While a dialog chain is active the
          // state is 0, 1 or 3, so extra 1000 messages do nothing.
          boolean needShowChest = (currentChest != null && currentChest.chestState == -1);
          if (needShowChest) {
            synchronized (lock) {
              currentChest = chestQueue.poll();
              currentChest.chestState = 0;
            }
            if (currentChest != null) {
              uiHandler.post(new Runnable() {
                @Override
                public void run() {
                  // If the activity is finishing or the lock is held, the item is dropped rather
                  // than put back, and the next one is tried.
                  if (((Activity) context).isFinishing() || !tryAcquireLock()) {
                    cancelCurrentAndNext();
                  } else {
                    snatchDialog = (Dialog) ChestDialog.createSnatchDialog(context, currentChest, autoOpen, uiHandler, new ChestDialog.IChestDialogInterface() {

                              @Override
                              public void onDismissed() {
                                if (dialogLock != null) {
                                  dialogLock.unlock(ChestManager.this);
                                }
                                snatchDialog = null;
                              }

                              @Override
                              public void onTaskBonusResult(TaskBonusDetailMessages.TaskBonusRewardMessages result) {
                              }

                              @Override
                              public void onSnatchResult(final SnatchResult result) {
                                // A null result comes from the close icon. The item is then
                                // dropped and the queue moves on.
                                if (result != null) {

                                  // State 3 means this item's result was already handled. Any
                                  // second delivery is ignored.
                                  if (currentChest.chestState == 3) {
                                    return;
                                  }
                                  currentChest.chestState = 3;
                                  if (result.success) {
                                    if (openedChests != null) {
                                      openedChests.put(currentChest.bonusId + currentChest.userId, Boolean.TRUE);
                                    }
                                  }

                                  // For grabType 2 the queue is paused and the more-action
                                  // listener takes over, and the item is then cleared without
                                  // showing a result dialog.
                                  if (result.grabType == 2) {
                                    if (moreActionListener != null) {
                                      setQueueEnabled(false);
                                      moreActionListener.onMoreAction(currentChest.bonusId, "");
                                    }
                                    cancelCurrentAndNext();
                                  } else {
                                    if (result != null) {
                                      // Reports the click with type 1 in task-bonus mode and type
                                      // 2 otherwise.
                                      BonusReport.reportClick(roomId, taskBonusMode ? 1 : 2, result.bonusId, result.gold);
                                    }
                                    if (((Activity) context).isFinishing() || !tryAcquireLock()) {
                                      cancelCurrentAndNext();
                                    } else {
                                      bonusDialog = BonusReceiveTaskDialog.createWithCallbacks(context, chestResultListener, new BonusReceiveTaskDialog.IChestResultDialogInterface() {
                                                @Override
                                                public void onDismissed() {
                                                  if (dialogLock != null) {
                                                    dialogLock.unlock(ChestManager.this);
                                                  }
                                                  bonusDialog = null;
                                                  // Closing the result dialog frees the lock, turns
                                                  // the queue back on and moves to the next item.
                                                  setQueueEnabled(true);
                                                  cancelCurrentAndNext();
                                                }
                                              }
                                      );
                                      ((BonusReceiveTaskDialog) bonusDialog).showChestResult(result, currentChest, taskBonusMode, roomId);
                                      bonusDialog.show();
                                    }
                                  }
                                } else {
                                  cancelCurrentAndNext();
                                }
                              }
                            }
                    );

                    snatchDialog.show();
                    if (chestResultListener != null) {
                      return;
                    }
                  }
                }
              });
            }
          }
        }
      }
    }
  }

  /**
   * Resets the current item to idle and signals the background handler. It only sets a field and
   * posts a message, so it can be called from the UI thread.
   */
  final void cancelCurrentAndNext() {
    currentChest.chestState = -1;
    if (handler != null) {
      handler.sendEmptyMessage(1000);
    }
  }

  /**
   * Builds a new list each time. The dialog fields are set to null in the dismiss callbacks, so
   * the list holds only dialogs that have not yet been dismissed.
   */
  public final List<Dialog> getShowingDialogs() {
    List<Dialog> showingDialogs = new ArrayList<Dialog> ();
    if (snatchDialog != null) {
      showingDialogs.add(snatchDialog);
    }
    if (bonusDialog != null) {
      showingDialogs.add(bonusDialog);
    }
    return showingDialogs;
  }
}
