/*
 * Builds the dump directory path once, as the storage directory plus "dump/", and then returns
 * that cached string. It also hands out one lazily created shared instance.
 */
package com.cm.crash;

final class DumpPaths {

	private static boolean initialized = false;
	private static String dumpDir;
	private static int sequence = 0;

	public static String getDumpDir() {
		if (!initialized) {
			dumpDir = Commons.getStorageDir() + "dump/";
			initialized = true;
		}
		return dumpDir;
	}

	private static DumpPaths instance;

	public synchronized static DumpPaths getInstance() {
		if (instance == null) {
			instance = new DumpPaths();
		}
		return instance;
	}

}
