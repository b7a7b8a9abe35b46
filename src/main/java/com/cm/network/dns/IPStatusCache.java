/*
 * Process-wide singleton that counts connection failures per host and IP pair. onConnectedFail
 * creates an entry on the first failure and increments it, onConnectedSuccess resets an existing
 * entry to zero, and clear empties the whole map. Keys come from joinKey. IP_TYPE labels where an
 * address came from, and its toString gives short display names.
 */
package com.cm.network.dns;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 每一个连接过的IP，链路上的状态 IP + 端口
 */
public final class IPStatusCache {

    public Map<String, IPStatus> cache = new ConcurrentHashMap();
    private static volatile IPStatusCache instance;

    public static enum IP_TYPE {
        IP_LOCAL_CACHE,
        IP_SYSTEM,
        IP_GA,
        IP_GOOGLE_HTTP_DNS,
        UNKNOWN;

        private IP_TYPE() {
        }

        public final String toString() {
            switch (this) {
                case IP_LOCAL_CACHE:
                    return "Local";
                case IP_SYSTEM:
                    return "System";
                case IP_GA:
                    return "GA";
                case IP_GOOGLE_HTTP_DNS:
                    return "Http Dns";
                default:
                    return "Other";
            }
        }
    }

    private IPStatusCache() {
    }

    public static IPStatusCache getInstance() {
        if (instance == null) {
            synchronized (IPStatusCache.class) {
                if (instance == null) {
                    instance = new IPStatusCache();
                }
            }
        }
        return instance;
    }

    /**
     * Status of ip with ports
     */
    public static final class IPStatus {
        public IP_TYPE type;
        /**
         * Failures since the last success; 0 after onConnectedSuccess.
         */
        public int count;

        private IPStatus() {
        }

        public IPStatus(byte ignored) {
            this();
        }
    }

    /**
     * A connection to the ip of the host succeeded, so its failures are forgotten.
     */
    public final void onConnectedSuccess(String host, String ip) {
        // A success for a pair with no recorded failure adds nothing to the map.
        IPStatus status = cache.get(joinKey(host, ip));
        if (status != null) {
            status.count = 0;
        }
    }

    /**
     * A connection to the ip of the host failed once more.
     */
    public final synchronized void onConnectedFail(String host, String ip) {
        // The method is synchronized, so concurrent failures cannot both create an entry for one
        // key and lose an increment.
        String key = joinKey(host, ip);
        IPStatus status = cache.get(key);
        if (status == null) {
            status = new IPStatus((byte) 0);
            cache.put(key, status);
        }
        status.count++;
    }

    public final void clear() {
        cache.clear();
    }

    public static String joinKey(String ip, String port) {
        return ip + port;
    }

}
