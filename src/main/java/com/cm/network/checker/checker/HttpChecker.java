/*
 * Sends one HTTP ping through the tunnel, times it with the detect strategy, then reschedules
 * itself, or unregisters when the link is down or the average round trip is too slow.
 * Unregistering removes it from CheckerManager and evicts the host's HTTP/2 connections; a down
 * link also sends a local broadcast.
 */
package com.cm.network.checker.checker;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.cm.common.http.HttpMsg;
import com.cm.common.runtime.ApplicationDelegate;
import com.cm.network.NetworkModule;
import com.cm.network.checker.CheckerManager;
import com.cm.network.checker.HeartbeatHandler;
import com.cm.network.checker.detect.DetectStrategy;
import com.cm.network.checker.heartbeat.HeartbeatIntervalStrategy;
import com.cm.network.checker.tunnel.HttpTunnel;
import com.cm.network.http2.HttpProtocol_20_Manager;

import java.util.concurrent.TimeUnit;

/**
 * A http checker.
 */
public class HttpChecker extends BaseChecker<HttpTunnel> {

    public HttpChecker(HttpTunnel httpTunnel) {
        super(httpTunnel);
    }

    @Override
    public final void ping() {
        // Fields are read into locals once so the whole ping works with the same tunnel and
        // strategies.
        final HttpTunnel tunnel = this.tunnel;
        final HeartbeatIntervalStrategy heartbeat = this.heartbeatStrategy;
        final DetectStrategy detect = this.detectStrategy;

        // A disabled checker stops here, which ends its chain of rescheduled pings.
        if (!enabled || tunnel == null) {
            return;
        }

        if (detect != null) {
            detect.onCheckStart();
        }

        HttpMsg msg = new HttpMsg(tunnel.host + "://" + tunnel.path + "/ping");
        msg.setNeedHeartbeat(false);

        // The outcome is read from tunnel.alive after sendMessage returns, and the listener is
        // given this tunnel, so the flag is reset to true before each send.
        tunnel.alive = true;
        msg.setListener(new HttpTunnel.HTTPListener(tunnel, (byte) 0));

        long startTime = System.nanoTime();

        HttpProtocol_20_Manager.getInstance().sendMessage(msg, true);

        long costMills = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startTime);

        new StringBuilder().append("NETWORK_KEY_POINT HTTP 心跳执行. Host :").append(tunnel.path)
                .append(", Cost time :").append(costMills);

        NetworkModule.trace();

        boolean isAlive = tunnel.alive;

        if (detect != null) {
            detect.onCheckEnd(isAlive);
        }

        if (isAlive) {
            if (heartbeat != null) {
                heartbeat.recordFailure();
            }

            // With AverageValueDetectStrategy, once 3 checks have run, a total of 10 s gives an
            // average of about 3.33 s, above the 3 s default, so the checker is dropped and not
            // rescheduled.
            if (detect != null && detect.isThresholdExceeded()) {
                /* Average latency too high: drop this checker. */
                unregister();
                NetworkModule.recordFailure(tunnel.path);

                NetworkModule.trace();

                return;
            }

            // Rescheduling also needs the checker still enabled and a positive interval.
            if (heartbeat != null && enabled) {
                long delay = heartbeat.getIntervalNanos();

                if (delay > 0) {
                    HeartbeatHandler.getInstance().scheduleCheck(delay, this);
                }
            }
        } else {
            NetworkModule.trace();

            unregister();
            // The broadcast carries the tunnel path under extra.key.hostname.
            Intent intent = new Intent("com.cmcm.ping.fail");
            intent.putExtra("extra.key.hostname", tunnel.path);
            LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).sendBroadcast(intent);
        }
    }

    private void unregister() {
        HttpTunnel tunnel = this.tunnel;
        CheckerManager.getInstance().removeChecker(this);
        HttpProtocol_20_Manager.getInstance().evictConnections(tunnel.path);
    }

}
