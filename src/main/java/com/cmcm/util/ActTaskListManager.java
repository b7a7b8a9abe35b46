package com.cmcm.util;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The pages of one flow (such as sign-up), kept so they can all be closed together
 * when the flow ends.
 */
public class ActTaskListManager {
    private static final ActTaskListManager INSTANCE = new ActTaskListManager();
    private final List<WeakReference<Activity>> activities = new ArrayList<WeakReference<Activity>>();

    public static ActTaskListManager getInstance() {
        return INSTANCE;
    }

    public synchronized void addActivity(Activity activity) {
        if (activity != null) {
            activities.add(new WeakReference<Activity>(activity));
        }
    }

    /** Finishes every page still open and forgets them. */
    public synchronized void finishAll() {
        for (WeakReference<Activity> ref : activities) {
            Activity activity = ref.get();
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
