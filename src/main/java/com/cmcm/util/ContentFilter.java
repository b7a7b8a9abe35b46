/*
 * Limits repeated text with a three-state machine: markText returns false when the same text
 * arrives a third time in a row while the state is still 2, and shouldRun lets at most one check
 * through per checkInterval. A Handler on the creating thread's looper lowers the state by one
 * each time a delayed message fires, so after a pause identical text passes again.
 */
package com.cmcm.util;

import android.os.Handler;
import android.os.Message;

public class ContentFilter {
	public static final String LOCK = ContentFilter.class.getName();

	private String lastText;
	private int state;
	private int stateDelay;
	private long lastCheckTime;
	private int checkInterval;

	private static ContentFilter instance;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == RESET_STATE) {
				// Each delayed message lowers the state by one and never below 0.
				ContentFilter.this.state = ContentFilter.this.state <= 0 ? 0
				        : --ContentFilter.this.state;
			}
		}
	};

	public static ContentFilter getInstance() {
		if (instance == null) {
			synchronized (LOCK) {
				if (instance == null) {
					instance = new ContentFilter();
				}
			}
		}
		return instance;
	}

	private ContentFilter() {
		// Both values from SensitiveWordsUtil are multiplied by 1000 to give milliseconds, the
		// unit of the Handler delay and of currentTimeMillis.
		stateDelay = SensitiveWordsUtil.getSameIntervalTime() * 1000;
		checkInterval = SensitiveWordsUtil.getRepeatIntervalTime() * 1000;
	}

	private static final int RESET_STATE = 1;

	public boolean shouldRun() {
		long currentTime = System.currentTimeMillis();
		long interval = currentTime - lastCheckTime;
		// Example: with checkInterval 3000, a call 2000 ms after a true result gets false, and a
		// call at 3500 ms gets true. Because lastCheckTime starts at 0, the first call returns
		// true.
		if (interval > checkInterval) {
			lastCheckTime = currentTime;
			return true;
		} else {
			return false;
		}
	}

	public boolean markText(String text) {
		boolean ret = true;
		// Example: sending "hi" three times quickly moves the state 0 to 1, then 1 to 2, then
		// returns false; different text at any step sets the state to 1 and stores the new text.
		switch (state) {
		case 0:
			state = 1;
			lastText = text;
			handler.sendEmptyMessageDelayed(1, stateDelay);
			break;
		case 1:
			if (lastText != null && lastText.equals(text)) {
				state = 2;
			} else {
				state = 1;
				lastText = text;
				handler.removeMessages(1);
			}
			handler.sendEmptyMessageDelayed(1, stateDelay);
			break;
		case 2:
			if (lastText != null && lastText.equals(text)) {
				ret = false;
			} else {
				state = 1;
				lastText = text;
				handler.removeMessages(1);
				handler.sendEmptyMessageDelayed(1, stateDelay);
			}
			break;
		}
		return ret;
	}

	public void reset() {
		handler.removeMessages(1);
		lastText = null;
		lastCheckTime = 0;
		state = 0;
	}
}
