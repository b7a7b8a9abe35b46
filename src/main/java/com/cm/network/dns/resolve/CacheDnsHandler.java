/*
 * Resolves a hostname from the in-memory ConnectingIPCache, and only when pinging is enabled.
 * Lookups use the lower-cased hostname as the key. An entry is used only while it is younger than
 * NetworkModule.getLocalDnsExpireNanos(), and a stale entry is removed when it is read. The cached
 * address is re-parsed from its text form into a one-element list.
 */
package com.cm.network.dns.resolve;

import android.text.TextUtils;

import com.cm.network.NetworkModule;
import com.cm.network.dns.ConnectingIPCache;
import com.cm.network.dns.IPStatusCache;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * 本地内存缓存DNS
 */
public class CacheDnsHandler extends AbstractDnsHandler {
    @Override
    protected final List<InetAddress> lookup(String hostname) {
        List<InetAddress> ipList = null;

        if (NetworkModule.isPingEnabled()) {
            "NETWORK_KEY_POINT lookup from dns local cache. hostname : ".concat(String.valueOf(hostname));
            NetworkModule.trace();
            ConnectingIPCache cache = ConnectingIPCache.getInstance();
            InetAddress localAddress = null;
            if (!TextUtils.isEmpty(hostname)) {
                Map<String, ConnectingIPCache.DnsResult> resultMap = cache.cache;
                String key = hostname.toLowerCase();
                if (resultMap.containsKey(key)) {
                    ConnectingIPCache.DnsResult result = resultMap.get(key);
                    if (result != null) {
                        // Expired entries are removed from the cache
                        if (System.nanoTime() - result.timestamp <= NetworkModule.getLocalDnsExpireNanos()) {
                            localAddress = result.address;
                        } else {
                            resultMap.remove(key);
                        }
                    }
                }
            }

            String ip = null;
            if (localAddress != null) {
                ip = localAddress.getHostAddress();
            }
            if (ip != null) {
                try {
                    // getAllByName on an IP literal only parses it and sends no DNS query.
                    ipList = Arrays.asList(InetAddress.getAllByName(ip));
                } catch (UnknownHostException e) {
                    // On failure ipList stays null, so the base class falls through to the next
                    // handler.
                    e.printStackTrace();
                }
            }
        }

        return ipList;
    }

    @Override
    protected final IPStatusCache.IP_TYPE getIpType() {
        return IPStatusCache.IP_TYPE.IP_LOCAL_CACHE;
    }
}
