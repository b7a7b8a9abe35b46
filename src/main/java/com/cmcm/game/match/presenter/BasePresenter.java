/*
 * Registers each presenter with the default EventBus as soon as it is built, so subclasses receive
 * GameMatchMessage events on the main thread. Callers must call unregister when done. Subclasses
 * share the Handler they are given.
 */
package com.cmcm.game.match.presenter;

import android.os.Handler;

import com.cmcm.game.match.message.GameMatchMessage;

import de.greenrobot.event.EventBus;

/**
 * Base Presenter for eventbus
 */
public abstract class BasePresenter {

    protected final Handler handler;

    public BasePresenter(Handler handler) {
        this.handler = handler;
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public abstract void onEventMainThread(GameMatchMessage msg);

    public final void unregister() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
