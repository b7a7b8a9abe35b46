/*
 * Receives the guide-list request result and, instead of handling it in place, posts a
 * FondListResultTask with the code and payload to the fragment's mainHandler.
 */
package com.cmcm.homepage.fragment;

import com.cm.common.common.AsyncActionCallback;

final class FondListCallback implements AsyncActionCallback {
    final FondGuideFragment fragment;
    FondListCallback(FondGuideFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public final void onResult(int rst, Object object) {
        fragment.mainHandler.post(new FondListResultTask(this, rst, object));
    }
}
