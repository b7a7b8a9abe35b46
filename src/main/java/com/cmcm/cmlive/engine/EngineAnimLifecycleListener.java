/*
 * Receives start, finish, error and expiry events for engine animations, keyed by uuid.
 */
package com.cmcm.cmlive.engine;

public interface EngineAnimLifecycleListener {
    void onEngineAnimStart(String uuid);
    void onEngineAnimFinished(String uuid);
    void onEngineAnimError(String uuid);
    void onEngineAnimExpire(String uuid);
}
