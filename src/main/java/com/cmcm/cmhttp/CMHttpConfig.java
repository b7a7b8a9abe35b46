package com.cmcm.cmhttp;

public class CMHttpConfig {
    public boolean enabled = true;
    public boolean debug = false;
    public boolean retryOnFailure = false;
    public boolean logging = false;

    public static CMHttpConfig createDefault() {
        // Defaults are enabled, without debug output, retries or logging.
        return new CMHttpConfig();
    }
}
