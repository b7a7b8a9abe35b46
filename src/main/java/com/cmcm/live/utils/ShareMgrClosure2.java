package com.cmcm.live.utils;

import com.cm.common.common.AsyncActionCallback;

final class ShareMgrClosure2 implements AsyncActionCallback {
    final ShareMgr shareMgr;

    ShareMgrClosure2(ShareMgr shareMgr1) {
        shareMgr = shareMgr1;
    }

    @Override
    public final void onResult(int action, Object object) {}
}
