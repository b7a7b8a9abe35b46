/*
 * Runs onTick over and over on the thread whose Looper the Handler was created on, which is the
 * thread that constructs the subclass. start() clears the paused flag and posts message 1. Each
 * handled message calls onTick, then posts the next one with the delay cut by the time onTick
 * took. stop() sets paused and drops the pending message.
 */
package com.cmcm.market.model;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.cmcm.util.LogUtils;

public abstract class TimeTicker {

  public static final String TAG = "TimeTicker";

  private boolean paused = false;

  private Handler handler = new Handler() {
    public final void handleMessage(Message msg) {
      synchronized (TimeTicker.this) {
        if (paused) {
          return;
        }

        final long lastTickStart = SystemClock.elapsedRealtime();
        // Always passes the fixed interval, not a remaining time.
        onTick(tickIntervalMillis);

        final long lastTickEnd = SystemClock.elapsedRealtime();
        // Interval minus the time onTick took: a 300 ms onTick gives a 700 ms delay.
        long delay = tickIntervalMillis + (lastTickStart - lastTickEnd);
        new StringBuilder("onTick cast millisecond : ").append(tickIntervalMillis - delay);
        LogUtils.log();

        // If onTick(long) took longer than one interval, skip ahead to the next tick boundary.
        while (delay < 0) {
          // For example, a 2500 ms onTick gives -1500, which becomes 500 after two additions.
          delay += tickIntervalMillis;
        }
        sendMessageDelayed(obtainMessage(1), delay);
      }
    }
  };

  public abstract void onTick(long millisUntilFinished);

  private long tickIntervalMillis = 1000L;



  public final synchronized void stop() {
    paused = true;
    handler.removeMessages(1);
  }

  /**
   * start ticker.
   */
  public final synchronized TimeTicker start() {
    paused = false;
    // Each call posts a new message that reposts itself, so two starts without a stop run two
    // chains of ticks.
    handler.sendMessage(handler.obtainMessage(1));
    return this;
  }

  public static class TickBean {
    public long millis;

    public TickBean(long millis) {
      this.millis = millis;
    }
  }

  public interface OnTickListener {
    void onTick();
  }
}
