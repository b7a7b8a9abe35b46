package com.alterel.sdk.cmloginsdkjar;

import java.net.URL;

/**
 * Lets the login client use the app's host checking: the hosts of its urls are rewritten by the
 * registered interface, and the outcome of its requests is handed back to it.
 */
public class HostCheckBridge {

    public interface Interface {
        /** The url with its host replaced when host checking has chosen another one. */
        String replaceHost(String url);

        /** The outcome of a request to the url's host; the app may ignore it. */
        default void markHttpResult(URL url, boolean result) {
        }
    }

    private static final HostCheckBridge instance = new HostCheckBridge();

    private volatile Interface bridge;

    public static HostCheckBridge getInstance() {
        return instance;
    }

    public void setInterface(Interface bridge) {
        this.bridge = bridge;
    }

    public String replaceHost(String url) {
        Interface current = bridge;
        return current == null ? url : current.replaceHost(url);
    }

    public void markHttpResult(URL url, boolean result) {
        Interface current = bridge;
        if (current != null) {
            current.markHttpResult(url, result);
        }
    }
}
