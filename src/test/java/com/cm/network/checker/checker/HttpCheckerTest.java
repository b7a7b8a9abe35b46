package com.cm.network.checker.checker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.cm.network.checker.CheckerManager;
import com.cm.network.checker.heartbeat.FixedHeartbeatIntervalStrategy;
import com.cm.network.checker.tunnel.HttpTunnel;

import java.util.concurrent.TimeUnit;

import okhttp3.Protocol;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpCheckerTest {

    @Test
    public void onlyAShortPongReplyKeepsTheLinkAlive() {
        HttpTunnel tunnel = new HttpTunnel("https", "h.example");
        HttpTunnel.HTTPListener listener = new HttpTunnel.HTTPListener(tunnel, (byte) 0);
        listener.onResponse(200, null, 0, "pong");
        assertTrue(tunnel.alive);
        listener.onResponse(200, null, 0, "<html>pong page</html>");
        assertFalse(tunnel.alive);
        tunnel.alive = true;
        listener.onResponse(200, null, 0, "");
        assertFalse(tunnel.alive);
        tunnel.alive = true;
        listener.onError(new Exception("reset"));
        assertFalse(tunnel.alive);
    }

    @Test
    public void heartbeatIsFastForThreeRoundsThenUsesTheInterval() {
        FixedHeartbeatIntervalStrategy strategy = new FixedHeartbeatIntervalStrategy(30, TimeUnit.SECONDS);
        for (int i = 0; i < 3; i++) {
            assertEquals(TimeUnit.MILLISECONDS.toNanos(900), strategy.getIntervalNanos());
            strategy.recordFailure();
        }
        assertEquals(TimeUnit.SECONDS.toNanos(30), strategy.getIntervalNanos());
    }

    @Test
    public void nonHttp2UpdateDisablesButKeepsTheHostChecker() {
        CheckerManager manager = CheckerManager.getInstance();
        HttpChecker checker = new HttpChecker(new HttpTunnel("https", "a.example"));
        manager.checkers.put("a.example", checker);

        manager.updateChecker("a.example", Protocol.HTTP_1_1, null);
        assertFalse(checker.enabled);
        assertSame(checker, manager.getChecker("a.example"));
        manager.updateChecker("b.example", Protocol.HTTP_1_1, null);
        assertNull(manager.getChecker("b.example"));

        manager.removeChecker(new HttpChecker(new HttpTunnel("https", "a.example")));
        assertSame(checker, manager.getChecker("a.example"));
        manager.removeChecker(checker);
        assertNull(manager.getChecker("a.example"));
    }
}
