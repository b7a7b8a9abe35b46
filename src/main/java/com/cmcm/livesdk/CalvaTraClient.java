package com.cmcm.livesdk;

/**
 * Process-wide holder for the CalvaTraLiveInterface implementation; liveInterface stays null until
 * something assigns it.
 */
public class CalvaTraClient {
    private static CalvaTraClient instance;
    public CalvaTraLiveInterface liveInterface;

    private CalvaTraClient() {
    }

    /**
     * Double-checked locking without a volatile field, so publication of the instance across
     * threads is not guaranteed by the Java memory model.
     */
    public static CalvaTraClient getInstance() {
        if (instance == null) {
            synchronized (CalvaTraClient.class) {
                if (instance == null) {
                    instance = new CalvaTraClient();
                }
            }
        }
        return instance;
    }
}
