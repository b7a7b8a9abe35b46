// Stand-in for the sign-in SDK (com.alterel.sdk.cmloginsdkjar): the app version its requests carry.
package com.alterel.sdk.cmloginsdkjar;

/**
 * The values every sign-in request carries.
 */
public class Request {

    private static volatile String sAppVersion = "";

    public static void setAppVersion(String appVersion) {
        sAppVersion = appVersion == null ? "" : appVersion;
    }
}
