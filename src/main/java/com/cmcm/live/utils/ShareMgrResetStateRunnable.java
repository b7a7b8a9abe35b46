/*
 * Runnable whose only action is ShareMgr.resetShareState on the ShareMgr given at construction.
 */
package com.cmcm.live.utils;

final class ShareMgrResetStateRunnable implements Runnable {
    final ShareMgr shareMgr;

    ShareMgrResetStateRunnable(ShareMgr shareMgr1) {
        shareMgr = shareMgr1;
    }

    @Override
    public final void run() {
        shareMgr.resetShareState();
    }
}
