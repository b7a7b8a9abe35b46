package com.torrovex.cmvideo.chat.activity;

import android.view.MotionEvent;
import android.view.View;

import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.user.account.AccountManager;

/**
 * Touch handler that requires login: logged-in users get fragment handling, others get a login
 * request.
 */
final class ChatFraWatchLiveLoginCheckTouchListener implements View.OnTouchListener
{
    final ChatFraWatchLive fragment;

    ChatFraWatchLiveLoginCheckTouchListener(final ChatFraWatchLive fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onTouch(final View view, final MotionEvent motionEvent) {
        // The built string is never used.
        final StringBuilder sb = new StringBuilder("setOnTouchListener::    event:");
        sb.append(motionEvent.getAction());
        if (AccountManager.getInstance().isLoggedIn()) {
            return fragment.handleTouch(motionEvent);
        }
        ApplicationDelegate.getHostBridge().openLogin(ApplicationDelegate.getContext(), 2, 5);
        // For guests the touch is not consumed after asking for login.
        return false;
    }
}
