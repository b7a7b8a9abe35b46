/*
 * Posted by ActivityDumpThread once its dump returns, it calls the owning activity's hideLoading.
 */
package com.cmcm.user;

final class ActivityDumpFinishTask implements Runnable {
    final ActivityDumpThread parent;

    ActivityDumpFinishTask(ActivityDumpThread thread) {
        this.parent = thread;
    }

    @Override
    public final void run() {
        this.parent.outer.activity.hideLoading();
    }
}
