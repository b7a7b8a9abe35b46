/*
 * Singleton bridge for the chest animation: startChestRain passes its JSON string unchanged to
 * CMEngine.sendProtocol, and four private static callbacks relay start, expire, finished and error
 * events for a face id to the one listener held on the singleton. Each callback reads the listener
 * again when it fires, so a listener set or cleared later applies to the next event, and events
 * that arrive with no listener are dropped.
 */
package com.cmcm.cmlive.engine.particle;

import com.cmcm.cmlive.engine.CMEngine;
import com.cmcm.cmlive.engine.EngineAnimLifecycleListener;

public final class ChestParticleManager {

    private ChestParticleManager() {
    }

    private static ChestParticleManager sInstance = new ChestParticleManager();

    public static ChestParticleManager getInstance() {
        return sInstance;
    }

    private EngineAnimLifecycleListener mListener;

    public final void setChestAnimListener(EngineAnimLifecycleListener listener) {
        mListener = listener;
    }

    public final void startChestRain(String faceJson) {
        CMEngine.sendProtocol(faceJson);
    }

    private static void onStart(String faceId) {
        EngineAnimLifecycleListener listener = sInstance.mListener;
        if (listener != null) {
            listener.onEngineAnimStart(faceId);
        }
    }

    private static void onExpire(String faceId) {
        EngineAnimLifecycleListener listener = sInstance.mListener;
        if (listener != null) {
            listener.onEngineAnimExpire(faceId);
        }
    }

    private static void onFinished(String faceId) {
        EngineAnimLifecycleListener listener = sInstance.mListener;
        if (listener != null) {
            listener.onEngineAnimFinished(faceId);
        }
    }

    private static void onError(String faceId) {
        EngineAnimLifecycleListener listener = sInstance.mListener;
        if (listener != null) {
            listener.onEngineAnimError(faceId);
        }
    }
}
