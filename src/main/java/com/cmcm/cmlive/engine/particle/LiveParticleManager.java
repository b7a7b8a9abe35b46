/*
 * Singleton bridge for live particle effects: showParticle passes its JSON string unchanged to
 * CMEngine.sendProtocol, and the private static callbacks forward start, expire, finished and
 * error events for a face id to the single registered ParticleLifecycleListener. The listener is
 * read from the singleton at each event, so a replacement takes effect on the next event.
 */
package com.cmcm.cmlive.engine.particle;

import com.cmcm.cmlive.engine.CMEngine;

public final class LiveParticleManager {

    public interface ParticleLifecycleListener {
        void onParticleStart(String faceId);
        void onParticleExpire(String faceId);
        void onParticleFinished(String faceId);
        void onParticleError(String faceId);
    }

    private LiveParticleManager() {
        // do nothing
    }

    private static LiveParticleManager sInstance = new LiveParticleManager();

    public static LiveParticleManager getInstance() {
        return sInstance;
    }

    private ParticleLifecycleListener mListener;

    /**
     * Only one listener is held; a new call replaces the previous one, and passing null makes
     * every later event be dropped.
     */
    public final void setParticleLifecycleListener(ParticleLifecycleListener listener) {
        mListener = listener;
    }

    public final void showParticle(final String faceJson) {
        CMEngine.sendProtocol(faceJson);
    }

    private static void onStart(String faceId) {
        ParticleLifecycleListener listener = sInstance.mListener;
        if (listener != null) {
            listener.onParticleStart(faceId);
        }
    }

    private static void onExpire(String faceId) {
        ParticleLifecycleListener listener = sInstance.mListener;
        if (listener != null) {
            listener.onParticleExpire(faceId);
        }
    }

    private static void onFinished(String faceId) {
        ParticleLifecycleListener listener = sInstance.mListener;
        if (listener != null) {
            listener.onParticleFinished(faceId);
        }
    }

    private static void onError(String faceId) {
        ParticleLifecycleListener listener = sInstance.mListener;
        if (listener != null) {
            listener.onParticleError(faceId);
        }
    }
}
