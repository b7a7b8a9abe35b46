package com.cmcm.live.utils;

/**
 * The app-wide debug and test-server switches; all off in a release build, and the
 * environment ones set from CommonENV when the application starts.
 */
public class CommonConflict {
    public static boolean debugServer = CommonENV.debugServer;
    public static int serverEnv = CommonENV.serverEnv;
    public static boolean testEnv = CommonENV.testEnv;

    public static boolean isDebug = false;
    public static boolean DEBUG = false;
    public static boolean debug = false;
    public static boolean debugMode = false;
    public static boolean isDevMode = false;
    public static boolean a = false;
    public static boolean strictThreadCheck = false;
    public static boolean toastEnabled = false;

    public static boolean isTestEnv = false;
    public static boolean isTestMode = false;
    public static boolean isTestServer = false;
    public static boolean isTestEnvironment = false;
    public static boolean useTestServer = false;
    public static boolean useDebugServer = false;
    public static boolean useQaServer = false;
    public static boolean isQaEnv = false;
    public static boolean isQaEnvironment = false;
    public static boolean useServerAddress = false;
    public static boolean cloudConfigKey = false;

    public static boolean isConflict = false;
    public static boolean enabled = false;
    public static boolean isAlternateBuild = false;
    public static boolean isSlowDevice = false;
    public static boolean isSdkMode = false;
    public static boolean productFlag = false;
    public static boolean limitPageSize = false;
}
