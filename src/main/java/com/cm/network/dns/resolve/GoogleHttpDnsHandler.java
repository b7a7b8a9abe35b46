/*
 * Resolves through GoogleDNSService.resolve when detection is enabled, skipping hosts in
 * whitelistHosts. Its results are tagged IP_GOOGLE_HTTP_DNS. A null or empty answer counts as a
 * miss in the base class and passes resolution on.
 */
package com.cm.network.dns.resolve;

import com.cm.network.NetworkModule;
import com.cm.network.dns.GoogleDNSService;
import com.cm.network.dns.IPStatusCache;

import java.net.InetAddress;
import java.util.List;

/**
 * Http DNS
 */
public class GoogleHttpDnsHandler extends AbstractDnsHandler {
    @Override
    protected final List<InetAddress> lookup(String hostname) {
        List<InetAddress> ipList = null;

        if (NetworkModule.isDetectEnabled() && !whitelistHosts.contains(hostname)) {
            "NETWORK_KEY_POINT lookup from google http dns. hostname : ".concat(String.valueOf(hostname));
            NetworkModule.trace();
            long start = System.nanoTime();
            // This call blocks the calling thread until the service answers; the elapsed time is
            // measured around it.
            ipList = GoogleDNSService.resolve(hostname);

            new StringBuilder("OkHttpDns. Get Google HttpDns lookup. hostname : ").append(hostname)
                    .append(", cost time : ").append(System.nanoTime() - start);
        }
        return ipList;
    }

    @Override
    protected final IPStatusCache.IP_TYPE getIpType() {
        return IPStatusCache.IP_TYPE.IP_GOOGLE_HTTP_DNS;
    }
}
