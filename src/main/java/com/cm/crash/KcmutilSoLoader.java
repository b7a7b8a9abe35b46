/*
 * Declares only a private lock object and a volatile loaded flag.
 */
package com.cm.crash;

public class KcmutilSoLoader {

    private static Object lock = new Object();

    private static volatile boolean loaded = false;
}
