package com.cm.network.checker.detect;

/**
 * Monitor the latency of link.
 */
public interface DetectStrategy {

    /**
     * Roundtrip time check start
     */
    void onCheckStart();

    /**
     * Roundtrip time check end
     *
     * @param result                The checker result.
     */
    void onCheckEnd(boolean result);

    /**
     * The average roundtrip time threshold will be evaluated time out.
     */
    boolean isThresholdExceeded();
}
