/*
 * Relays the start, finish and error events of a frame animation, each keyed by its uuid, to one
 * weakly held FrameAnimListener. The manager is a single instance created in InstanceHolder. Its
 * private static relay methods reach the listener through that instance, so a caller needs no
 * reference to the manager.
 */
package com.cmcm.cmlive.engine;

import java.lang.ref.WeakReference;

public class FrameAnimationManager {
    /**
     * Holding the listener weakly means a listener with no other strong reference can be
     * collected, and events then go nowhere.
     */
    private WeakReference<FrameAnimListener> mListener;

    /**
     * The JVM initialises InstanceHolder on first use, so the one instance is created lazily and
     * exactly once, even under concurrent calls.
     */
    public static FrameAnimationManager getInstance() {
        return InstanceHolder.sInstance;
    }

    private FrameAnimationManager() {

    }

    /**
     * A new listener replaces the previous one, and null clears it.
     */
    public void setAnimListener(FrameAnimListener listener) {
        if (listener != null) {
            mListener = new WeakReference<>(listener);
        } else {
            mListener = null;
        }
    }

    public interface FrameAnimListener {
        void onStart(String uuid);
        void onFinish(String uuid);
        void onError(String uuid);
    }


    /**
     * Each relay method does nothing when no listener is set or when it has been collected.
     */
    private static void onStart(String uuid) {
        if (InstanceHolder.sInstance.mListener != null
                && InstanceHolder.sInstance.mListener.get() != null) {
            InstanceHolder.sInstance.mListener.get().onStart(uuid);
        }
    }

    private static void onFinish(String uuid) {
        if (InstanceHolder.sInstance.mListener != null
                && InstanceHolder.sInstance.mListener.get() != null) {
            InstanceHolder.sInstance.mListener.get().onFinish(uuid);
        }
    }

    private static void onError(String uuid) {
        if (InstanceHolder.sInstance.mListener != null
                && InstanceHolder.sInstance.mListener.get() != null) {
            InstanceHolder.sInstance.mListener.get().onError(uuid);
        }
    }

    static class InstanceHolder {
        private static final FrameAnimationManager sInstance = new FrameAnimationManager();

        private InstanceHolder() {}
    }
}
