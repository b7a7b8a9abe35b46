/*
 * Runs TestUtil.dumpDialogs on a default-named thread, then posts DialogDumpFinishTask through the
 * listener activity's mainHandler so hideLoading runs on that handler's thread.
 */
package com.cmcm.user;

import com.cmcm.util.TestUtil;

final class DialogDumpThread extends Thread {
    final TestSwitchActDialogDumpClickListener outer;

    DialogDumpThread(TestSwitchActDialogDumpClickListener listener) {
        this.outer = listener;
    }

    @Override
    public final void run() {
        super.run();
        TestUtil.dumpDialogs("");
        this.outer.activity.mainHandler.post(new DialogDumpFinishTask(this));
    }
}
