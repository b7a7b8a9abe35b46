package com.cmcm.live.utils;

final class ShareMgrClosure9 implements Runnable {
    final ShareMgr shareMgr;

    ShareMgrClosure9(ShareMgr shareMgr1) {
        shareMgr = shareMgr1;
    }

    @Override
    public final void run() {
        // Clears the share state.
        shareMgr.resetShareState();
    }
}
