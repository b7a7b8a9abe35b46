/*
 * Queues treasure boxes and shows a grab dialog for one of them at a time. Boxes wait in
 * boxCacheQueue. checkNextBox takes the head box only when the manager is enabled, video info is
 * present and the shared exclusive-dialog lock is acquired with this manager as priority. It then
 * builds and shows a LeaderBoardBoxGrabDialog that receives the lock, the handler, the listener
 * and this manager. clearBoxCache2 drops every waiting box.
 */
package com.cmcm.game.treasurebox;

import android.content.Context;
import android.os.Handler;

import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.game.CommonRedPacketDialog;
import com.cmcm.util.HandlerUtils;
import com.ralviria.recordlib.service.util.LogHelper;
import com.torrovex.cmvideo.chat.leaderboard.BoxInfo;
import com.torrovex.cmvideo.chat.leaderboard.LeaderBoardBoxGrabDialog;
import com.torrovex.cmvideo.chat.leaderboard.LeaderBoardInfo;
import com.torrovex.cmvideo.chat.leaderboard.OnSupportClickListener;
import com.torrovex.cmvideo.chat.util.ExclusiveDialogBaseManager;

import java.util.concurrent.LinkedBlockingQueue;

public class TreasureboxManager {
    /**
     * Shared lock for exclusive dialogs; when it is null, tryLock returns false and no box dialog
     * is shown.
     */
    public ExclusiveDialogBaseManager.ExclusiveDialogLock dialogLock;
    //连续宝箱缓存队列
    public LinkedBlockingQueue<BoxInfo> boxCacheQueue = new LinkedBlockingQueue<>();
    public LeaderBoardInfo leaderBoardInfo;
    public CommonRedPacketDialog redPacketDialog;
    public LeaderBoardBoxGrabDialog grabDialog;
    public Context context;
    public Handler handler;
    // Off when the room's entry config hides the treasure box; no grab dialog opens then.
    public boolean enabled = true;

    public TreasureboxManager(Context context, ExclusiveDialogBaseManager.ExclusiveDialogLock dialogLock) {
        this.dialogLock = dialogLock;
        this.context = context;
        // The handler is derived from the context and is passed on to each grab dialog.
        this.handler = HandlerUtils.getHandler(this.context);
    }

    //尝试去用Priority锁定dialog
    public static boolean tryLock(ExclusiveDialogBaseManager.ExclusiveDialogLock dialogLock, Object priority) {
        // A missing lock counts as a failed lock attempt rather than throwing.
        return dialogLock != null && dialogLock.tryLock(priority);
    }

    /**
     * 缓存队列不为空且加锁成功时，取出下一个宝箱并弹出抢宝箱dialog
     */
    public final void checkNextBox(final VideoDataInfo info, final OnSupportClickListener listener) {
        if (info == null || !enabled) {
            return;
        }
        LogHelper.d("TreasureboxManager", "checkNextBox mBoxCacheQueue.size = " + boxCacheQueue.size());
        // When the lock is refused, the box stays queued so a later call can show it.
        if (!boxCacheQueue.isEmpty()) {
            boolean isLocked = tryLock(dialogLock, this);
            LogHelper.d("TreasureboxManager", "checkNextBox tryLock = " + isLocked);
            if (isLocked) {
                // poll removes the head box, so this method shows each box at most once.
                BoxInfo poll = boxCacheQueue.poll();
                // grabDialog keeps only the latest dialog shown; the held lock is passed in, and
                // this method never releases it.
                grabDialog = LeaderBoardBoxGrabDialog.create(context, poll, dialogLock, handler, info,
                        listener, TreasureboxManager.this, leaderBoardInfo);
                grabDialog.show();
            }
        }
    }

    public final void clearBoxCache2() {
        LogHelper.d("xue", "clearBoxCache() mBoxCacheQueue.size = " + boxCacheQueue.size());
        boxCacheQueue.clear();
    }
}
