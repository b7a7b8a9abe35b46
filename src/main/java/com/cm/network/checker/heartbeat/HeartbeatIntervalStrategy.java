/*
 * Contract for choosing heartbeat intervals, fed by recorded failures.
 */
package com.cm.network.checker.heartbeat;

/**
 * 心跳间隔策略
 */
public interface HeartbeatIntervalStrategy {

    long getIntervalNanos();

    void recordFailure();

}
