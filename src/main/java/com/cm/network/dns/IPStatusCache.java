package com.cm.network.dns;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 每一个连接过的IP，链路上的状态 IP + 端口
 */
public final class IPStatusCache {

    /**
     * Keyed by joinKey(ip, port).
     */
    public Map<String, IPStatus> cache = new ConcurrentHashMap();
    private static IPStatusCache instance;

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
        public int count;

        private IPStatus() {
        }

        public IPStatus(byte ignored) {
            this();
        }
    }

    public final void clear() {
        cache.clear();
    }

    public static String joinKey(String ip, String port) {
        return ip + port;
    }

}
