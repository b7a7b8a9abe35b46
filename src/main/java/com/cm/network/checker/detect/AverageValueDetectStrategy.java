package com.cm.network.checker.detect;

import java.util.concurrent.TimeUnit;

/**
 * According to the average roundtrip time of host, determine whether the link is normal.
 */
public class AverageValueDetectStrategy implements DetectStrategy {

    /**
     * Average round trips above 3 seconds count as too slow.
     */
    private static final long DEFAULT_THRESHOLD_NANOS = TimeUnit.SECONDS.toNanos(3);
    /**
     * Minimum number of checks before the average is evaluated.
     */
    private int minChecks = 3;

    /**
     * Counts started checks, not finished ones. A check still running is already in the divisor.
     */
    private int checkCount;

    private long totalCostNanos;

    private int failCount;

    /** The average roundtrip time threshold will be evaluated time out. */
    private long thresholdNanos;

    private long startTime;

    public AverageValueDetectStrategy() {
        this(DEFAULT_THRESHOLD_NANOS);
    }

    private AverageValueDetectStrategy(long thresholdNanos) {
        this.thresholdNanos = thresholdNanos;
    }

    @Override
    public final void onCheckStart() {
        this.checkCount++;
        this.startTime = System.nanoTime();
    }

    @Override
    public final void onCheckEnd(boolean result) {
        // The start time is shared, so start and end calls must alternate. Overlapping checks
        // would mismeasure.
        totalCostNanos += System.nanoTime() - startTime;

        if (!result) {
            // Counted but not used by isThresholdExceeded.
            failCount += 1;
        }
    }

    @Override
    public final boolean isThresholdExceeded() {
        // Needs at least 3 checks, so one early slow ping cannot trip the threshold.
        if (checkCount < minChecks) {
            return false;
        }

        // The mean over all checks so far. For example, 2 s, 3 s and 5 s total 10 s over 3 checks,
        // averaging about 3.33 s, which exceeds the limit.
        long average = totalCostNanos / checkCount;

        return average > thresholdNanos;
    }
}
