package com.cmcm.cmlive.activity;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.runtime.ApplicationDelegate;
import com.cm.crash.ServiceConfigManager;
import com.torrovex.cmvideo.chat.request.param.NewUserGuideMessage;

/**
 * Handles the new-user check for the gift guide. The "what_live_gift_guide" flag is saved on every
 * path, so the check does not run again.
 */
final class CMVideoPlayerFragmentGiftGuideCheckCallback implements AsyncActionCallback {
    final CMVideoPlayerFragment fragment;

    CMVideoPlayerFragmentGiftGuideCheckCallback(CMVideoPlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onResult(int code, Object result) {
        // A failed call, a null result or a result of the wrong type counts as not new.
        if (code != 1 || result == null || !(result instanceof NewUserGuideMessage.Result)) {
            ServiceConfigManager.getInstance(ApplicationDelegate.getContext()).saveBoolean("what_live_gift_guide", true);
        } else if (((NewUserGuideMessage.Result) result).isNew) {
            // Only a new user gets the guide. It is posted to guideHandler, and the flag is saved
            // just before the guide is shown.
            this.fragment.guideHandler.post(new Runnable() {
                @Override
                public final void run() {
                    ServiceConfigManager.getInstance(ApplicationDelegate.getContext()).saveBoolean("what_live_gift_guide", true);
                    CMVideoPlayerFragmentGiftGuideCheckCallback.this.fragment.showGiftGuide();
                }
            });
        } else {
            ServiceConfigManager.getInstance(ApplicationDelegate.getContext()).saveBoolean("what_live_gift_guide", true);
        }
    }
}
