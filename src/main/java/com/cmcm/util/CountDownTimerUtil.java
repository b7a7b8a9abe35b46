/*
 * Abstract countdown that calls onTick about once per countDownInterval until millisInFuture has
 * elapsed, then calls onFinish, all through a Handler on the constructing thread's looper. start
 * fixes an absolute targetTime on the elapsedRealtime clock, and each handled message schedules
 * the next one. cancel and the handler share the object's lock.
 */
package com.cmcm.util;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

public abstract class CountDownTimerUtil {
	public boolean cancelled = false;
	public final long millisInFuture;
	private final long countDownInterval;
	public long targetTime;

	public CountDownTimerUtil(long millisInFuture, long countDownInterval) {
		this.millisInFuture = millisInFuture;
		this.countDownInterval = countDownInterval;
	}

	public abstract void onTick(long millisUntilFinished);

	public abstract void onFinish();

	public final synchronized void cancel() {
		cancelled = true;
		mHandler.removeMessages(1);
	}

	public final synchronized CountDownTimerUtil start() {
		cancelled = false;
		// A zero or negative duration calls onFinish at once, inside start, with no tick.
		if (millisInFuture <= 0) {
			onFinish();
			return this;
		}
		targetTime = SystemClock.elapsedRealtime() + millisInFuture;
		mHandler.sendMessage(mHandler.obtainMessage(1));
		return this;
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			synchronized (CountDownTimerUtil.this) {
				if (cancelled) {
					return;
				}

				final long millisLeft = targetTime - SystemClock.elapsedRealtime();

				if (millisLeft <= 0) {
					onFinish();
				} else if (millisLeft < countDownInterval) {
					sendMessageDelayed(obtainMessage(1), millisLeft);
				} else {
					long lastTickStart = SystemClock.elapsedRealtime();
					onTick(millisLeft);
					long delay = (lastTickStart + countDownInterval) - SystemClock.elapsedRealtime();
					// Skips any intervals used up by a slow onTick: with an interval of 1000 and
					// an onTick taking 2500 ms, delay goes from -1500 to -500 to 500.
					while (delay < 0)
						delay += countDownInterval;
					sendMessageDelayed(obtainMessage(1), delay);
				}
			}
		}
	};
}
