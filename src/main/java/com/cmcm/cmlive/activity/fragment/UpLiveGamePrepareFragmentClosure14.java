/*
 * Passes an async result code and return value to the fragment's mainHandler, wrapped in
 * UpLiveGamePrepareFragmentClosure14x1, so the handling runs on that handler's thread rather than
 * on the thread that calls onResult.
 */
package com.cmcm.cmlive.activity.fragment;

import com.cm.common.common.AsyncActionCallback;

final class UpLiveGamePrepareFragmentClosure14 implements AsyncActionCallback {
    final UpLiveGamePrepareFragment fragment;

    UpLiveGamePrepareFragmentClosure14(UpLiveGamePrepareFragment upLiveGamePrepareFragment) {
        this.fragment = upLiveGamePrepareFragment;
    }

    @Override
    public final void onResult(int result, Object returnValue) {
        this.fragment.mainHandler.post(new UpLiveGamePrepareFragmentClosure14x1(this, result, returnValue));
    }
}
