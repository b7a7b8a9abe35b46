package com.cmcm.cmhttp;

public class CMHttpConfig {
    public boolean enabled = true;
    public boolean debug = false;
    public boolean retryOnFailure = false;
    public boolean logging = false;
    /** Resolve the host through CMDnsManager and connect to the IP. */
    public boolean useDns = false;
    /** Go through the system proxy; off connects directly. */
    public boolean useProxy = true;
    /** Check the certificate's host name strictly; off allows any host name. */
    public boolean strictHostnameVerifier = true;
    /** Keep the platform's TLS socket factory; off installs the one over CMX509TrustManager. */
    public boolean defaultSslSocketFactory = true;

    public static CMHttpConfig createDefault() {
        // Defaults are enabled, without debug output, retries or logging.
        return new CMHttpConfig();
    }
}
