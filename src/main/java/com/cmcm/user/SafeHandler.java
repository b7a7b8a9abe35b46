package com.cmcm.user;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A main-thread handler that holds its activity weakly and drops the messages that arrive once
 * the activity is finishing or destroyed; the others go to handle.
 */
public abstract class SafeHandler extends Handler {
    private final WeakReference<Activity> activityRef;

    public SafeHandler(Activity activity) {
        super(Looper.getMainLooper());
        this.activityRef = new WeakReference<>(activity);
    }

    public final boolean isActivityAlive() {
        Activity activity = activityRef.get();
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    @Override
    public final void handleMessage(Message msg) {
        if (isActivityAlive()) {
            handle(msg);
        }
    }

    public abstract void handle(Message msg);
}
