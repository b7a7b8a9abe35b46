/*
 * Declares only an initialised flag, a lock and a default library directory.
 */
package com.cm.crash;

public class LibLoadUtils {
    private static boolean initialized = false;
    private static final Object lock = new Object();
    private static String libDirPath = "lib/armeabi/";
}
