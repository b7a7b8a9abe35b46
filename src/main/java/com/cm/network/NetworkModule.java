package com.cm.network;

import com.cm.network.checker.CheckerManager;
import com.cm.network.checker.checker.BaseChecker;
import com.cm.network.dns.ConnectingIPCache;
import com.cm.network.dns.IPStatusCache;

import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Network configuration entry.
 */
public final class NetworkModule {

    /**
     * Log tag for this class.
     */
    public static final String TAG = "NetworkModule";

    /**
     * Counts calls to reset(). It is not synchronized and starts at zero on each process start.
     */
    private static int resetCount = 0;

    public interface NetworkModuleI {

        /**
         * Whether enable http dns.
         *
         * @return   true, enable http dns.
         */
        boolean isHttpDnsEnabled();

        /**
         * Whether enable http ping.
         *
         * @return   true, enable http ping.
         */
        boolean isPingEnabled();

        /**
         * Whether enable cache.
         *
         * @return  true, enable cache.
         */
        boolean isCacheEnabled();

        /**
         * @return  Host group name of a host.
         */
        String getGroupName(String host);

        /**
         * Record a request success for a host.
         */
        void recordSuccess(
                String host,
                boolean enableCache,
                boolean enablePing,
                boolean useLocalDns,
                boolean enableHeartbeat,
                boolean enableDetect,
                int maxFailCount,
                long localDnsExpire);

        /**
         * Record a request failure for a host.
         */
        void recordFailure(
                String host,
                boolean enableCache,
                boolean enablePing,
                boolean useLocalDns,
                boolean enableHeartbeat,
                boolean enableDetect,
                int maxFailCount,
                long localDnsExpire);

        /**
         * Report a statistic.
         */
        void reportStatistic(int type, int time);

        /**
         * Report an event.
         */
        void reportEvent(String category, String action, String label);

        /**
         * The maximum fail count.
         */
        int getMaxFailCount();

        /**
         * Local dns expire time. Seconds.
         */
        long getLocalDnsExpire();

        /**
         * Interval period of heartbeat. Seconds.
         */
        int getPingInterval();

        /**
         * Whether enable heartbeat.
         */
        boolean isHeartbeatEnabled();

        /**
         * Whether enable detect.
         */
        boolean isDetectEnabled();

        /**
         * Whether enable local dns.
         */
        boolean isLocalDnsEnabled();

        /**
         * Whether enable network monitor.
         */
        boolean isNetworkMonitorEnabled();

    }

    /**
     * Null until setConfig is called. Each getter below then falls back to its own default, and
     * the record and report methods do nothing.
     */
    private static NetworkModuleI config;

    /**
     * Set network configuration.
     */
    public static void setConfig(NetworkModuleI moduleConfig) {
        // The config is read straight away, so a null argument throws here.
        config = moduleConfig;

        // These builders are never printed or stored. They only call the two getters.
        new StringBuilder().append("NetworkModule. Max fail count is : ")
                .append(config.getMaxFailCount());

        new StringBuilder().append("NetworkModule. Local dns expire is : ")
                .append(config.getLocalDnsExpire());
    }

    /**
     * Clear all checker cache. Will stops monitor all checker..
     */
    public static void reset() {
        // Counted before clearing, so getResetCount also reflects a reset that threw part way.
        resetCount++;

        CheckerManager checkerManager = CheckerManager.getInstance();
        // Each checker is disabled before the map is cleared. Any ping already queued for it then
        // returns early instead of running against a checker that is no longer tracked.
        for (Map.Entry<String, BaseChecker> entry : checkerManager.checkers.entrySet()) {
            entry.getValue().disable();
        }

        checkerManager.checkers.clear();
        // Both DNS caches are emptied along with the checkers, so the next request resolves and
        // picks IPs afresh.
        IPStatusCache.getInstance().clear();
        ConnectingIPCache.getInstance().cache.clear();
    }

    public static int getResetCount() {
        return resetCount;
    }

    /**
     * Whether enable http dns.
     */
    public static boolean isHttpDnsEnabled() {
        // Off by default: http dns needs an explicit config that enables it.
        return config != null && config.isHttpDnsEnabled();
    }

    /**
     * Whether enable cache.
     */
    public static boolean isCacheEnabled() {
        // On by default: with no config, cache, heartbeat, ping, detect and local dns all count as
        // enabled.
        return config == null || config.isCacheEnabled();
    }

    /**
     * The maximum fail count.
     */
    public static int getMaxFailCount() {
        // Default of 5 failures when no config is set.
        return config == null ? 5 : config.getMaxFailCount();
    }

    /**
     * Local dns expire time. Nanoseconds.
     */
    public static long getLocalDnsExpireNanos() {
        final long localDnsExpireTimeSeconds = getLocalDnsExpire();

        // The value is converted from seconds. For example, the default 7200 s becomes
        // 7,200,000,000,000 ns.
        return TimeUnit.SECONDS.toNanos(localDnsExpireTimeSeconds);
    }

    /**
     * Local dns expire time. Seconds.
     */
    private static long getLocalDnsExpire() {
        // Default of two hours, 7200 seconds.
        return config == null ? 2 * 3600 : config.getLocalDnsExpire();
    }

    /**
     * Interval period of heartbeat.
     */
    public static long getPingInterval() {
        // Default of 50. It is used in seconds when building a heartbeat strategy.
        return config == null ? 50 : config.getPingInterval();
    }

    /**
     * Whether enable heartbeat.
     */
    public static boolean isHeartbeatEnabled() {
        return config == null || config.isHeartbeatEnabled();
    }

    /**
     * Whether enabled ping host.
     */
    public static boolean isPingEnabled() {
        return config == null || config.isPingEnabled();
    }

    /**
     * Whether enable detect.
     */
    public static boolean isDetectEnabled() {
        return config == null || config.isDetectEnabled();
    }

    /**
     * Whether enable local dns.
     */
    public static boolean isLocalDnsEnabled() {
        return config == null || config.isLocalDnsEnabled();
    }

    /**
     * Whether enable network monitor.
     */
    public static boolean isNetworkMonitorEnabled() {
        // Off by default, like http dns.
        return config != null && config.isNetworkMonitorEnabled();
    }

    /**
     * Host group name of a host, "common" when no configuration is set.
     */
    public static String getGroupName(String host) {
        // The "common" group is shared by every host while no config is set.
        return config == null ? "common" : config.getGroupName(host);
    }

    /**
     * Record a request success for the specified host.
     */
    public static void recordSuccess(String host) {
        if (config == null) {
            return;
        }

        // Passes the current effective settings, defaults included, so the config sees the same
        // values the getters return.
        config.recordSuccess(host, isCacheEnabled(), isPingEnabled(),
                isLocalDnsEnabled(), isHeartbeatEnabled(), isDetectEnabled(),
                getMaxFailCount(), getLocalDnsExpire());
    }

    /**
     * Record a request failure for the specified host.
     */
    public static void recordFailure(String host) {
        if (config == null) {
            return;
        }

        // Passes the same argument set as recordSuccess.
        config.recordFailure(host, isCacheEnabled(), isPingEnabled(),
                isLocalDnsEnabled(), isHeartbeatEnabled(), isDetectEnabled(),
                getMaxFailCount(), getLocalDnsExpire());
    }

    public static void reportStatistic(int type, int time) {
        if (config == null) {
            return;
        }

        config.reportStatistic(type, time);
    }

    public static void reportEvent(String category, String action, String label) {
        if (config == null) {
            return;
        }

        config.reportEvent(category, action, label);
    }

    /**
     * Intentionally empty hook that callers invoke at key points.
     */
    public static void trace() {
    }
}
