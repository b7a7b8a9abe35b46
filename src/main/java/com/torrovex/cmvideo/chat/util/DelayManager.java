/*
 * Lazily created singleton that schedules at most one pending unblock notice on the main thread.
 * When the delay elapses it posts a GlobalForbidMsgContent, built from the current account, on the
 * default EventBus. Scheduling again replaces any pending notice, and cancel drops it.
 */
package com.torrovex.cmvideo.chat.util;

import android.os.Handler;
import android.os.Looper;

import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountManager;
import com.torrovex.cmvideo.chat.msgcontent.GlobalForbidMsgContent;

import de.greenrobot.event.EventBus;

public class DelayManager {
    private static DelayManager instance;
    private Handler handler;
    private Runnable pendingTask;

    private DelayManager() {
        if (this.handler == null) {
            this.handler = new Handler(Looper.getMainLooper());
        }
    }

    public static DelayManager getInstance() {
        if (instance == null) {
            instance = new DelayManager();
        }
        return instance;
    }

    /**
     * i is in seconds, so 30 becomes a 30000 ms delay; any earlier pending task is removed first,
     * so only the latest call fires.
     */
    public final void scheduleUnblock(int i) {
        if (this.pendingTask != null) {
            this.handler.removeCallbacks(this.pendingTask);
        }
        this.pendingTask = new Runnable() {
            @Override
            public final void run() {
                // User ID and nickname are read when the task runs, not when it is scheduled.
                EventBus.getDefault().post(new GlobalForbidMsgContent(0, ApplicationDelegate.getContext().getString(R.string.forbid_unblocked), AccountManager.getInstance().getUserId(), AccountManager.getInstance().getCurrentAccount().nickname, "", 0));
            }
        };
        this.handler.postDelayed(this.pendingTask, (long) (i * 1000));
    }

    public final void cancel() {
        // The reference stays in pendingTask after removal, and a later scheduleUnblock removes it
        // again with no effect.
        if (this.pendingTask != null) {
            this.handler.removeCallbacks(this.pendingTask);
        }
    }
}
