package com.cm.network.dns;

import java.util.regex.Pattern;

/**
 * Tells whether a host name is a literal IPv4 or IPv6 address, so it needs no DNS lookup.
 */
public class InetAddressValidator {

    private static final Pattern IPV4 = Pattern.compile(
            "^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");
    private static final Pattern IPV6_CHARS = Pattern.compile("^[0-9a-fA-F:.]+$");

    public static boolean isValid(String host) {
        if (host == null || host.isEmpty()) {
            return false;
        }
        if (IPV4.matcher(host).matches()) {
            return true;
        }
        String h = host.startsWith("[") && host.endsWith("]") ? host.substring(1, host.length() - 1) : host;
        return h.indexOf(':') >= 0 && IPV6_CHARS.matcher(h).matches() && isValidIpv6(h);
    }

    private static boolean isValidIpv6(String h) {
        int doubleColon = h.indexOf("::");
        if (doubleColon >= 0 && h.indexOf("::", doubleColon + 1) >= 0) {
            return false;
        }
        String[] groups = h.split(":", -1);
        int count = 0;
        for (int i = 0; i < groups.length; i++) {
            String g = groups[i];
            if (g.isEmpty()) {
                continue;
            }
            if (i == groups.length - 1 && g.indexOf('.') >= 0) {
                if (!IPV4.matcher(g).matches()) {
                    return false;
                }
                count += 2;
                continue;
            }
            if (g.length() > 4 || g.indexOf('.') >= 0) {
                return false;
            }
            count++;
        }
        return doubleColon >= 0 ? count < 8 : count == 8;
    }
}
