/*
 * Process-wide singleton map from a lowercased host name to the address last stored for it and the
 * time it was stored. addCache writes entries and removeHost deletes them; both lowercase the key,
 * so callers can pass any case. The map is concurrent, so single puts and removes from different
 * threads do not corrupt it.
 */
package com.cm.network.dns;

import android.text.TextUtils;

import com.cm.network.NetworkModule;

import java.net.InetAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 正在连接的域名的 IP
 * 注意各线程的同步问题
 */
public class ConnectingIPCache {

    private static volatile ConnectingIPCache instance;

    public Map<String, DnsResult> cache = new ConcurrentHashMap();

    private ConnectingIPCache() {
    }

    /**
     * Double-checked lazy singleton; the field is volatile.
     */
    public static ConnectingIPCache getInstance() {
        if (instance == null) {
            synchronized (ConnectingIPCache.class) {
                if (instance == null) {
                    instance = new ConnectingIPCache();
                }
            }
        }
        return instance;
    }

    /**
     * Null or empty names are ignored; the removal is traced before it happens.
     */
    public final void removeHost(String hostname) {
        if (hostname == null || TextUtils.isEmpty(hostname)) {
            return;
        }
        "ConnectingIPCache. Remove DNS cache : ".concat(String.valueOf(hostname));
        NetworkModule.trace();
        cache.remove(hostname.toLowerCase());
    }

    /**
     * Remembers the address a host was last reached at, by lowercased host name, with the time
     * (System.nanoTime) it was stored.
     */
    public final void addCache(String hostname, InetAddress address) {
        if (TextUtils.isEmpty(hostname) || address == null) {
            return;
        }
        DnsResult result = new DnsResult((byte) 0);
        result.address = address;
        result.timestamp = System.nanoTime();
        // A later call for the same host replaces the earlier address and time.
        cache.put(hostname.toLowerCase(), result);
    }

    public static final class DnsResult {
        public InetAddress address;
        public long timestamp;

        private DnsResult() {
        }

        public DnsResult(byte ignored) {
            this();
        }
    }

}
