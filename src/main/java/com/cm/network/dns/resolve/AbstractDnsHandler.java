/*
 * Chain of DNS handlers: each one asks its subclass's lookup for addresses, records every returned
 * address in the shared IPStatusCache with the handler's IP type, and appends it to the caller's
 * resultIpList. It then drops addresses whose failure count has reached
 * NetworkModule.getMaxFailCount(). If nothing usable is left, it passes the same hostname and
 * result list to next. The caller gets the filtered list from the handler that answered, or null
 * when the chain runs out.
 */
package com.cm.network.dns.resolve;

import com.cm.network.NetworkModule;
import com.cm.network.dns.IPStatusCache;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class AbstractDnsHandler {
    /**
     * Subclasses check this set: the system handler always resolves these hosts, and the Google
     * HTTP handler never does.
     */
    protected static final List<String> whitelistHosts = new ArrayList();

    /**
     * Handler tried when this one yields no usable address; null ends the chain.
     */
    public AbstractDnsHandler next;

    static {
        // These hosts do not need to be optimized
        whitelistHosts.add("dns.google.com");
    }

    /**
     * resultIpList collects every raw address from every handler visited, including addresses
     * filtered out below, so it can hold more than the returned list.
     */
    public final List<InetAddress> resolve(String hostname, List<InetAddress> resultIpList) {
        List<InetAddress> ipList = lookup(hostname);

        IPStatusCache.IP_TYPE ipType = getIpType();
        if (ipList != null) {
            for (InetAddress address : ipList) {
                new StringBuilder("AbstractDnsHandler. From ").append(ipType.toString()).append(", lookup ip address : ")
                        .append(address.getHostAddress());
                Map<String, IPStatusCache.IPStatus> statusMap = IPStatusCache.getInstance().cache;
                String key = IPStatusCache.joinKey(hostname, address.getHostAddress());
                IPStatusCache.IPStatus status = statusMap.get(key);
                if (status == null) {
                    status = new IPStatusCache.IPStatus((byte) 0);
                    statusMap.put(key, status);
                }
                // The type is overwritten each time, so an address seen by several handlers keeps
                // the type of the most recent one.
                status.type = ipType;
                resultIpList.add(address);
            }
        }

        if (ipList != null) {
            int size = ipList.size();
            // Copying is needed because subclasses return Arrays.asList results, which are
            // fixed-size and would throw UnsupportedOperationException on remove.
            ipList = new ArrayList<InetAddress>(ipList);
            for (int i = size - 1; i >= 0; i--) {
                InetAddress address = ipList.get(i);
                Map<String, IPStatusCache.IPStatus> statusMap = IPStatusCache.getInstance().cache;
                String key = IPStatusCache.joinKey(hostname, address.getHostAddress());
                IPStatusCache.IPStatus status;
                // Drop addresses that already failed too often
                if (statusMap.containsKey(key) && (status = statusMap.get(key)) != null
                        && status.count >= NetworkModule.getMaxFailCount()) {
                    ipList.remove(address);
                }
            }
        }

        // An empty list counts as a miss, the same as null, so the chain moves on.
        if (ipList != null && ipList.size() == 0) {
            ipList = null;
        }

        if (ipList == null) {
            if (next != null) {
                ipList = next.resolve(hostname, resultIpList);
            }
        }

        return ipList;
    }

    protected abstract IPStatusCache.IP_TYPE getIpType();

    protected abstract List<InetAddress> lookup(String hostname);
}
