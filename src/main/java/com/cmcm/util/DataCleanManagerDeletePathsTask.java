/*
 * Runnable that deletes each listed path in order through DataCleanManager.deletePath, then
 * reports result 1 with a null payload to the callback.
 */
package com.cmcm.util;

import com.cm.common.common.AsyncActionCallback;

import java.util.ArrayList;

public final class DataCleanManagerDeletePathsTask implements Runnable {
	final DataCleanManager manager;
	final ArrayList paths;
	final AsyncActionCallback callback;

	public final void run() {
		for (String str : (ArrayList<String>) this.paths) {
			manager.deletePath(str);
		}

		// Reports success even when some deletions failed, since deletePath catches its own
		// exceptions.
		this.callback.onResult(1, null);
	}

	public DataCleanManagerDeletePathsTask(DataCleanManager manager, ArrayList paths,
			AsyncActionCallback callback) {
		this.manager = manager;
		this.paths = paths;
		this.callback = callback;
	}
}
