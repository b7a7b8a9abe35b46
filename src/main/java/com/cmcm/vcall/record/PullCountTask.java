/*
 * Runs ten seconds after a non-host login. It ends the first-frame reporting window by clearing
 * isReport and records the pulled-stream count, if pull data exists.
 */
package com.cmcm.vcall.record;

final class PullCountTask implements Runnable {
    final ZegoLiveLoginCallback closure;

    PullCountTask(ZegoLiveLoginCallback loginCallback) {
        this.closure = loginCallback;
    }

    public final void run() {
        this.closure.live.isReport.set(false);
        if (this.closure.live.vcallReportPullData != null) {
            this.closure.live.vcallReportPullData.setPulledStreamCount(this.closure.live.getPlayRealNum());
        }
    }
}
