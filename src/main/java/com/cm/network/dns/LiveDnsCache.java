/*
 * Keeps a map from a lowercased host name to its last resolved address and re-resolves cached
 * hosts in the background. refresh queues a DnsUpdateTask on a two-thread pool, which stores the
 * first address InetAddress.getByName returns. A periodic task that starts 30 seconds after
 * construction re-queues every cached host every 30 seconds. getIpAsLong and getHostAddressString
 * only read the map and never wait on a lookup.
 */
package com.cm.network.dns;

import android.net.Uri;
import android.text.TextUtils;

import java.net.InetAddress;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * dns 定时更新机制，保证每次请求域名对应的IP都是最新的IP地址
 */
public class LiveDnsCache {

    public ConcurrentHashMap<String, InetAddress> entries = new ConcurrentHashMap();

    private static volatile LiveDnsCache instance;

    /**
     * Runs both the periodic sweep and the per-host tasks; each instance built gets its own pool
     * and schedule.
     */
    public ScheduledExecutorService executor = Executors.newScheduledThreadPool(2);

    private Runnable refreshTask = new Runnable() {
        @Override
        public final void run() {
            // Only hosts that resolved at least once are in the map, so only those are refreshed;
            // iterating this key set while tasks add entries does not throw.
            for (String hostname : entries.keySet()) {

                // 更新此域名的DNS
                refresh(hostname, true);
            }
        }
    };

    public LiveDnsCache() {
        try {
            // 每隔 30s 更新所有 dns
            executor.scheduleAtFixedRate(refreshTask, 30 * 1000, 30 * 1000,
                    TimeUnit.MILLISECONDS);
        } catch (RejectedExecutionException e) {
        }
    }

    /**
     * 子线程中进行，更新该域名的 DNS
     */
    public final void refresh(final String hostname, final boolean refresh) {
        if (TextUtils.isEmpty(hostname)) return;

        String key = hostname.toLowerCase();
        // With refresh false, a host already cached is left alone, so repeated calls trigger
        // lookups only until an address is stored.
        if (refresh || !entries.containsKey(key)) {
            executor.execute(new DnsUpdateTask(key));
        }
    }

    public final void refresh(final Uri uri, final boolean refresh) {
        // A Uri without a host gives null, which the empty check in refresh turns into a no-op.
        refresh(uri.getHost(), refresh);
    }


    /**
     * Cached address of the hostname, or null
     */
    private InetAddress getCachedAddress(String hostname) {
        if (TextUtils.isEmpty(hostname)) return null;

        String key = hostname.toLowerCase();
        InetAddress address = entries.get(key);
        return address;
    }

    /**
     * Cached IPv4 address as a long, 0 if none
     */
    public final long getIpAsLong(final String key) {
        long ipLong = 0;
        InetAddress inetAddress = getCachedAddress(key);
        if (inetAddress != null) {
            byte[] bs = inetAddress.getAddress();
            if (bs.length == 4) {
                for (int i = 0; i < 4; i++) {
                    ipLong <<= 8;
                    ipLong += bs[i] & 0xFF;
                }
            } else
                ipLong = 0;
        }
        return ipLong;
    }

    public final String getHostAddressString(final String key) {
        InetAddress inetAddress = getCachedAddress(key);
        if (inetAddress != null)
            return inetAddress.getHostAddress();
        else
            return null;
    }



    /**
     * Update ip addresses of hostname
     */
    final class DnsUpdateTask implements Runnable {

        private String hostname;

        public DnsUpdateTask(String hostname) {
            super();
            this.hostname = hostname;
        }

        @Override
        public final void run() {
            if (!TextUtils.isEmpty(hostname)) {
                InetAddress address = null;
                // Up to three attempts; the first success breaks out, and if all three fail, any
                // address stored earlier stays in the map.
                for (int i = 0; i < 3; i++) {
                    try {
                        address = InetAddress.getByName(hostname);
                        break;
                    } catch (Exception e) {

                    }
                }

                if (address != null) {
                    entries.put(hostname, address);

                    StringBuilder builder = new StringBuilder();
                    builder.append("updated: ").append(hostname)
                            .append(" -> ").append(address.getHostAddress());
                } else {
                    StringBuilder builder = new StringBuilder();
                    builder.append("failed: ").append(hostname);
                }
            }
        }
    }

    public static LiveDnsCache getInstance() {
        if (instance == null) {
            synchronized (LiveDnsCache.class) {
                if (instance == null) {
                    instance = new LiveDnsCache();
                }
            }
        }
        return instance;
    }
}
