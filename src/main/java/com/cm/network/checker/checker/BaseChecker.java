/*
 * Holds the state every checker shares: its tunnel, heartbeat and detect strategies, an enabled
 * flag, and a static count of instances created.
 */
package com.cm.network.checker.checker;

import com.cm.network.checker.detect.DetectStrategy;
import com.cm.network.checker.heartbeat.HeartbeatIntervalStrategy;
import com.cm.network.checker.tunnel.BaseTunnel;

/**
 * Base checker.
 */
public abstract class BaseChecker<Tunnel extends BaseTunnel> {

    private static int instanceCount;

    protected Tunnel tunnel;

    protected HeartbeatIntervalStrategy heartbeatStrategy;

    protected DetectStrategy detectStrategy;

    /**
     * Starts true in the constructor; disable sets it false and no method here sets it back.
     */
    protected boolean enabled;

    BaseChecker(Tunnel tunnel) {
        this.tunnel = tunnel;
        this.enabled = true;

        instanceCount += 1;
    }

    public final void disable() {
        this.enabled = false;
    }

    public final void setHeartbeatStrategy(HeartbeatIntervalStrategy heartbeatStrategy) {
        this.heartbeatStrategy = heartbeatStrategy;
    }

    public final void setDetectStrategy(DetectStrategy detectStrategy) {
        this.detectStrategy = detectStrategy;
    }

    public static int getInstanceCount() {
        return instanceCount;
    }

    /**
     * Returns 0 when no heartbeat strategy is set, so scheduleCheck then posts the message with no
     * delay.
     */
    public final long getHeartbeatInterval() {
        return heartbeatStrategy != null ? heartbeatStrategy.getIntervalNanos() : 0;
    }

    public abstract void ping();
}
