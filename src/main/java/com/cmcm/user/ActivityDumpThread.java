/*
 * Runs TestUtil.dumpActivities on its own named thread, then posts ActivityDumpFinishTask through
 * the listener activity's mainHandler so hideLoading runs on that handler's thread.
 */
package com.cmcm.user;

import com.cmcm.util.TestUtil;

final class ActivityDumpThread extends Thread {
    final TestSwitchActActivityDumpClickListener outer;

    ActivityDumpThread(TestSwitchActActivityDumpClickListener listener, String str) {
        super(str);
        this.outer = listener;
    }

    @Override
    public final void run() {
        super.run();
        TestUtil.dumpActivities("");
        this.outer.activity.mainHandler.post(new ActivityDumpFinishTask(this));
    }
}
