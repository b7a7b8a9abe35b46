/*
 * Keeps objects in one shared map under generated string keys, so an object can be stored and
 * later taken back by its key.
 */
package com.cmcm.util;

import java.util.HashMap;

public class GlobalParamsUtil {
	private GlobalParamsUtil() {

	}

	private static GlobalParamsUtil instance;

	public static synchronized GlobalParamsUtil getInstance() {
		if (instance == null) {
			instance = new GlobalParamsUtil();
		}
		return instance;
	}

	public HashMap<String, Object> params = new HashMap<String, Object>();

	public synchronized String putParam(Object obj) {
		// Scans upward from 0 for the first unused key: with "0" and "2" taken, the object is
		// stored under "1".
		for (int i = 0;; i++) {
			String key = Integer.toString(i);
			if (!params.containsKey(key)) {
				params.put(key, obj);
				return key;
			}
		}
	}

	public synchronized Object removeParam(String key) {
		if (params.containsKey(key)) {
			return params.remove(key);
		}
		return null;
	}
}
