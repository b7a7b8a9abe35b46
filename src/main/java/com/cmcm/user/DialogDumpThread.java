package com.cmcm.user;

import com.cmcm.util.TestUtil;

final class DialogDumpThread extends Thread {
    final TestSwitchActClosure16 outer;

    DialogDumpThread(TestSwitchActClosure16 listener) {
        this.outer = listener;
    }

    @Override
    public final void run() {
        // The dialog dump runs in the background, then hides loading on the main thread.
        super.run();
        TestUtil.dumpDialogs("");
        this.outer.activity.mainHandler.post(new DialogDumpFinishTask(this));
    }
}
