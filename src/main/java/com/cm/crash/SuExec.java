/*
 * Keeps one eagerly created instance, a worker thread slot, a static cached Integer, an output
 * line list and three system binary directories.
 */
package com.cm.crash;

import java.util.ArrayList;

// Singleton
public class SuExec {
	private static final String[] binDirs = new String[] {
			"/system/sbin/", "/system/xbin/", "/system/bin/"
	};

	private Thread worker = null;
	static Integer cachedResult = null;
	private static SuExec instance = new SuExec();

	private ArrayList<String> outputLines = new ArrayList<String>();

	private SuExec() {
	}

}
