/*
 * Resolves a host name to the text form of its first IP address, keeping each successful lookup in
 * a process-wide map for 30 seconds so repeated calls within that window skip the system resolver.
 * resolveHost calls resolveAll, which asks getCache for a fresh entry and otherwise calls
 * InetAddress.getAllByName and stores any non-empty result through cache. Both helpers lock the
 * shared map, and failed lookups are never stored, so they are retried on every call.
 */
package com.cmcm.cmtools;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

public class CMDnsManager {

    /**
     * Keyed by the domain plus the suffix "|0"; every read and write locks the map object itself.
     */
    private static final Map<String, CMDnsCache> CACHE = new HashMap<String, CMDnsCache>();

    /**
     * Returns null for a null or empty domain or when resolution fails.
     */
    public static String resolveHost(String domain) {
        String ip = null;
        InetAddress[] ips = resolveAll(domain);
        if (null != ips && 0 < ips.length) {
            ip = ips[0].getHostAddress();
        }
        return ip;
    }

    private static InetAddress[] resolveAll(String domain) {
        InetAddress[] ips = null;
        if (null != domain && !domain.isEmpty()) {
            // ips in cache at first.
            CMDnsCache cache = getCache(domain);
            if (null != cache) {
                ips = cache.ips;
            } else {
                try {
                    // Exceptions are only printed and leave ips null, so nothing is cached and
                    // null is returned.
                    ips = InetAddress.getAllByName(domain);
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                if (null != ips && 0 < ips.length) {
                    cache(ips, domain);
                }
            }
        }
        return ips;
    }

    private static CMDnsCache getCache(String domain) {
        if (null != domain && !domain.isEmpty()) {
            // unique key for cache.
            String key = domain + "|0";

            // get cached for current domain.
            synchronized (CACHE) {
                CMDnsCache cache = CACHE.get(key);
                if (null != cache) {
                    long nowstamp = System.currentTimeMillis();
                    // The absolute difference makes a clock that moved backwards also age the
                    // entry out; e.g. stored at 1000 ms and read at 31000 ms gives 30000, which
                    // reaches ttl and counts as expired. Expired entries stay in the map until the
                    // next successful lookup replaces them.
                    long deltastamp = Math.abs(nowstamp - cache.timestamp);
                    boolean invalid = deltastamp >= cache.ttl;
                    if (!invalid) {
                        return cache;
                    }
                }
            }
        }
        return null;
    }

    private static boolean cache(InetAddress[] ips, String domain) {
        if (null != ips && 0 < ips.length && (null != domain && !domain.isEmpty())) {
            String key = domain + "|0";
            CMDnsCache cache = new CMDnsCache();
            cache.domain = domain;
            cache.ips = ips;
            cache.ttl = 30000;
            cache.timestamp = System.currentTimeMillis();
            synchronized (CACHE) {
                CACHE.put(key, cache);
            }
            return true;
        }
        return false;
    }

    public static class CMDnsCache {
        public String domain;
        public InetAddress[] ips;
        public long ttl;
        public long timestamp;
    }
}
