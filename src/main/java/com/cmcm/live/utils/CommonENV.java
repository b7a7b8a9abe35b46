package com.cmcm.live.utils;

/**
 * The build's environment switches, copied into CommonConflict when the application starts.
 */
public class CommonENV {
    public static boolean debugServer = false;
    public static int serverEnv = 0;
    public static boolean testEnv = false;
    public static boolean devTools = false;
}
