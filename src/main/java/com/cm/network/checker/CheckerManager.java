/*
 * Keeps one checker per host in a shared concurrent map and starts heartbeat pings for hosts
 * reached over HTTP/2. updateChecker registers a checker on first use and hands it to
 * HeartbeatHandler, removeChecker drops one by identity, and NetworkModule.reset disables and
 * clears the same map.
 */
package com.cm.network.checker;

import com.cm.network.NetworkModule;
import com.cm.network.checker.checker.BaseChecker;
import com.cm.network.checker.checker.HttpChecker;
import com.cm.network.checker.detect.AverageValueDetectStrategy;
import com.cm.network.checker.heartbeat.FixedHeartbeatIntervalStrategy;
import com.cm.network.checker.tunnel.HttpTunnel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Protocol;

/**
 * Checker manager.
 */
public class CheckerManager {

    private static volatile CheckerManager instance;

    /**
     * Lazily creates the single instance with double-checked locking; the volatile field makes the
     * fully built object visible to other threads.
     */
    public static CheckerManager getInstance() {
        if (instance == null) {
            synchronized (HeartbeatHandler.class) {
                if (instance == null) {
                    instance = new CheckerManager();
                }
            }
        }

        return instance;
    }

    /**
     * <String, BaseChecker> key : host, value : BaseChecker.
     */
    public Map<String, BaseChecker> checkers = new ConcurrentHashMap<>();

    public final BaseChecker getChecker(String host) {
        return checkers.get(host);
    }

    /**
     * For HTTP_2 a missing checker gets a fixed interval of NetworkModule.getPingInterval()
     * seconds and the average-latency detector, and a check is scheduled even if it already
     * existed. For other protocols an existing checker is only disabled, so its next ping returns
     * early, but it stays in the map.
     */
    public final void updateChecker(String host, Protocol protocol, HttpUrl httpUr) {
        BaseChecker checker = getChecker(host);

        if (protocol == Protocol.HTTP_2) {
            if (checker == null) {
                checker = new HttpChecker(new HttpTunnel(httpUr.scheme(), httpUr.host()));
                checker.setHeartbeatStrategy(
                        new FixedHeartbeatIntervalStrategy(NetworkModule.getPingInterval(), TimeUnit.SECONDS));
                checker.setDetectStrategy(new AverageValueDetectStrategy());
                checkers.put(host, checker);
            }

            HeartbeatHandler.getInstance().scheduleCheck(checker.getHeartbeatInterval(), checker);
        } else if (checker != null){
            checker.disable();
        }
    }

    /**
     * Matches by reference, since the map is keyed by host; if no entry matches, nothing is
     * removed.
     */
    public final void removeChecker(BaseChecker checker) {
        Map<String, BaseChecker> map = checkers;
        String val = null;

        for (Map.Entry<String, BaseChecker> entry : map.entrySet()) {
            if (entry.getValue() == checker) {
                val = entry.getKey();
            }
        }

        if (val != null) {
            map.remove(val);
        }
    }
}
