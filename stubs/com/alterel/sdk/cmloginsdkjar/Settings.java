// Stand-in for the sign-in SDK (com.alterel.sdk.cmloginsdkjar): its host settings; it makes no request.
package com.alterel.sdk.cmloginsdkjar;

/**
 * The hosts the sign-in client reaches: the server's domain first, then the listed addresses.
 * This stand-in connects to nothing, so the access path stays at the domain step.
 */
public class Settings {

    public static final int ACCESS_DOMAIN_HOST_STEP = 0;

    private static volatile String[] sIps;

    private static volatile int sIpAccessable = ACCESS_DOMAIN_HOST_STEP;

    public static int getIpAccessable() {
        return sIpAccessable;
    }

    public static String[] getIpsArray() {
        return sIps;
    }

    public static void setIps(String[] ips) {
        sIps = ips;
    }
}
