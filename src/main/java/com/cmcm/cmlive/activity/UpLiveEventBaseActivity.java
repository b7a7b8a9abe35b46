/*
 * Base activity holding a list of event callbacks; notifyEventCallbacks walks that list in
 * insertion order and calls onEventUpdated on each registered callback.
 */
package com.cmcm.cmlive.activity;

import android.os.Bundle;

import com.torrovex.tasksystem.TaskBaseActivity;

import java.util.ArrayList;
import java.util.List;

public class UpLiveEventBaseActivity extends TaskBaseActivity {
    /**
     * Other code fills this list directly; adding or removing entries while notifyEventCallbacks
     * is iterating makes the for-each iterator throw ConcurrentModificationException.
     */
    public List<IUpLiveEventCallback> callbacks = new ArrayList<>();

    public interface IUpLiveEventCallback {
        void onEventUpdated();

        void onVideoDataUpdated(VideoDataInfo videoDataInfo);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public final void onEventStart() {
        for (IUpLiveEventCallback callback : this.callbacks) {
        }
    }

    public final void onEventStop() {
        for (IUpLiveEventCallback callback : this.callbacks) {
        }
    }

    public final void notifyEventCallbacks() {
        for (IUpLiveEventCallback callback : this.callbacks) {
            callback.onEventUpdated();
        }
    }
}
