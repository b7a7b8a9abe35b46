/*
 * Singleton implementation of the settings with a fixed user agent. getInstance creates the
 * instance lazily under a static lock, so threads racing on the first call still share one object.
 */
package com.cmcm.kewlplayer;

public class KewlPlayerDefaultSettings implements IKewlPlayerSettings {
    private static final Object lock = new Object();

    private static KewlPlayerDefaultSettings instance = null;

    public static KewlPlayerDefaultSettings getInstance() {
        KewlPlayerDefaultSettings kewlPlayerDefaultSettings;

        synchronized (lock) {
            if (instance == null) {
                instance = new KewlPlayerDefaultSettings();
            }
            kewlPlayerDefaultSettings = instance;
        }

        return kewlPlayerDefaultSettings;
    }

    @Override
    public final String getUserAgent() {
        return "";
    }

}
