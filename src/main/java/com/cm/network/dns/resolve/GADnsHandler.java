/*
 * Returns two fixed addresses for any hostname that DomainTypeUtil.isGaDomain accepts, but only
 * while heartbeat is enabled. In every other case it returns null so the chain continues. Results
 * are tagged IP_GA.
 */
package com.cm.network.dns.resolve;

import com.cm.common.util.DomainTypeUtil;
import com.cm.network.NetworkModule;
import com.cm.network.dns.IPStatusCache;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;

/**
 * GA DNS
 */
public class GADnsHandler extends AbstractDnsHandler {
    @Override
    protected final List<InetAddress> lookup(String hostname) {
        List<InetAddress> ipList = null;

        if (NetworkModule.isHeartbeatEnabled() && DomainTypeUtil.isGaDomain(hostname)) {
            "NETWORK_KEY_POINT lookup from ga ip. hostname : ".concat(String.valueOf(hostname));
            NetworkModule.trace();
            try {
                // getByName on a literal parses it and sends no DNS query; the base class copies
                // this fixed-size list before filtering it.
                ipList = Arrays.asList(
                        InetAddress.getByName("203.0.113.1"),
                        InetAddress.getByName("203.0.113.2")
                );
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
        }

        return ipList;
    }

    @Override
    protected final IPStatusCache.IP_TYPE getIpType() {
        return IPStatusCache.IP_TYPE.IP_GA;
    }
}
