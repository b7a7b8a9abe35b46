/*
 * Resolves through OkHttp's Dns.SYSTEM resolver. It runs when local DNS is enabled, or for any
 * whitelisted host even when local DNS is disabled. Results are tagged IP_SYSTEM, and on
 * UnknownHostException it returns null so any next handler is tried.
 */
package com.cm.network.dns.resolve;

import com.cm.network.NetworkModule;
import com.cm.network.dns.IPStatusCache;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

import okhttp3.Dns;

/**
 * DNS
 */
public class SystemDnsHandler extends AbstractDnsHandler {
    @Override
    protected final List<InetAddress> lookup(String hostname) {
        List<InetAddress> ipList = null;

        // Whitelisted hosts pass this check, so they still resolve here after the Google HTTP
        // handler has skipped them.
        if (NetworkModule.isLocalDnsEnabled() || whitelistHosts.contains(hostname)) {
            "NETWORK_KEY_POINT lookup from system dns. hostname : ".concat(String.valueOf(hostname));
            NetworkModule.trace();
            long start = System.nanoTime();
            try {
                ipList = Dns.SYSTEM.lookup(hostname);

                new StringBuilder("OkHttpDns. Get ip with System DNS lookup. hostname : ").append(hostname)
                        .append(", cost time : ").append(System.nanoTime() - start);
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
        }
        return ipList;
    }


    @Override
    protected final IPStatusCache.IP_TYPE getIpType() {
        return IPStatusCache.IP_TYPE.IP_SYSTEM;
    }
}
