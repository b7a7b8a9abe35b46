/*
 * AsyncActionCallback tied to a ShareMgr; its onResult ignores both the action code and the result
 * object.
 */
package com.cmcm.live.utils;

import com.cm.common.common.AsyncActionCallback;

final class ShareMgrVoiceShareCallback implements AsyncActionCallback {
    final ShareMgr shareMgr;

    ShareMgrVoiceShareCallback(ShareMgr shareMgr1) {
        shareMgr = shareMgr1;
    }

    @Override
    public final void onResult(int action, Object object) {}
}
