package com.cmcm.cmlive.activity;

import de.greenrobot.event.EventBus;

/**
 * Runnable that posts the captured event to the default EventBus when it runs, for example on a
 * handler.
 */
final class CMVideoPlayerFragmentEventPostRunnable implements Runnable {
    final CMVideoPlayerFragment fragment;
    final Object event;

    CMVideoPlayerFragmentEventPostRunnable(CMVideoPlayerFragment fragment, Object obj) {
        this.fragment = fragment;
        this.event = obj;
    }

    @Override
    public final void run() {
        EventBus.getDefault().post(this.event);
    }
}
