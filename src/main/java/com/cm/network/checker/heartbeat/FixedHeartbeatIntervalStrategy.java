/*
 * Gives heartbeat intervals that depend on a failure count raised by recordFailure; the count
 * never resets here.
 */
package com.cm.network.checker.heartbeat;

import java.util.concurrent.TimeUnit;

/**
 * 固定间隔的心跳策略
 */
public class FixedHeartbeatIntervalStrategy implements HeartbeatIntervalStrategy {

    private long timeout;

    private TimeUnit timeUnit;

    private int maxFailures;

    private int failures;

    public FixedHeartbeatIntervalStrategy(long interval, TimeUnit timeUnit) {
        this.timeout = interval;
        this.timeUnit = timeUnit;
        maxFailures = 3;
        failures = 0;
    }

    @Override
    public final long getIntervalNanos() {
        // Under three recorded failures the interval is 900 ms; from the third failure on it is
        // the constructor's interval, or 0 if timeUnit is null.
        if (failures < maxFailures) {
            return TimeUnit.MILLISECONDS.toNanos(900);
        }

        if (timeUnit != null) {
            return timeUnit.toNanos(timeout);
        }
        return 0;
    }

    @Override
    public final void recordFailure() {
        failures++;
    }

}
