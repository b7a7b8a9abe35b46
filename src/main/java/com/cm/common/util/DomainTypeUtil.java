/*
 * Keeps a concurrent map from domain name to a trust flag, seeded with one trusted domain; any
 * domain not in the map reads as untrusted.
 */
package com.cm.common.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class DomainTypeUtil {

    private static Map<String, Boolean> sDomainTrust;

    static {
        sDomainTrust = new ConcurrentHashMap<>();
        sDomainTrust.put("stream.example", true);
    }

    /**
     * An unknown source gives the destination an explicit false entry, overwriting any earlier
     * value it had.
     */
    public static void copyDomainTrust(String src, String dest) {
        if (sDomainTrust.containsKey(src))
        {
            sDomainTrust.put(dest, sDomainTrust.get(src));
        }
        else
        {
            sDomainTrust.put(dest, false);
        }
    }

    /**
     * The app's own (trusted) domains are the ones served through the GA addresses.
     */
    public static boolean isGaDomain(String domain) {
        // The null check comes first because a ConcurrentHashMap lookup throws on a null key.
        return domain != null && isTrustedDomain(domain);
    }

    public static boolean isTrustedDomain(String domain) {

        if (sDomainTrust.containsKey(domain)) {
            return sDomainTrust.get(domain);
        }
        return false;
    }

}
