/*
 * Posted by DialogDumpThread once its dump returns, it calls the owning activity's hideLoading.
 */
package com.cmcm.user;

final class DialogDumpFinishTask implements Runnable {
    final DialogDumpThread parent;

    DialogDumpFinishTask(DialogDumpThread thread) {
        this.parent = thread;
    }

    @Override
    public final void run() {
        this.parent.outer.activity.hideLoading();
    }
}
