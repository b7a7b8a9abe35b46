/*
 * Measures TCP connect times to four fixed hosts on a background HandlerThread and reports them
 * through a PingCallback. start creates the thread and schedules the first check after 1 second.
 * Each check pings every host in turn, calls the callback, and then schedules the next check 5
 * seconds later, so the interval runs from the end of one round to the start of the next. start,
 * stop and the reschedule step share the PingTracer monitor, and stop ends the loop by clearing
 * mThread.
 */
package com.ralviria.recordlib.service.util;

import android.os.Handler;
import android.os.HandlerThread;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

public class PingTracer {
    private static final String KSLIVE_HOST = "stream-main.example";
    private static final String KSYUPLIVE_HOST = "upload-cdn.example";
    private static final String WSUPLIVE_HOST = "upload-edge.example";
    private static final String GOOGLE_COM = "www.google.com";
    private static final long CHECK_INTERNVAL = 5000;

    PingCallback mPingCallback;
    HandlerThread mThread;
    Handler mHandler;

    public interface PingCallback {
        void onPingResult(long ping_google, long ping_ksyuplive, long ping_wsuplive, long ping_kslive);
    }

    private Runnable mRuncheck = new Runnable() {
        @Override
        public final void run() {
            _internRun();
            synchronized (PingTracer.this) {
                // The runnable runs on mThread itself, so this check fails once stop has set
                // mThread to null, and a round already in progress finishes without rescheduling.
                if (mThread == Thread.currentThread()) {
                    mHandler.postDelayed(mRuncheck, CHECK_INTERNVAL);
                }
            }
        }

    };

    public PingTracer() {

    }

    public synchronized void start(final PingCallback callback) {
        // A second call while running is ignored, and the first callback is kept.
        if (mThread != null) {
            return;
        }
        mPingCallback = callback;
        mThread = new HandlerThread("PingTracer.ping_tracer");
        mThread.start();
        mHandler = new Handler(mThread.getLooper());
        mHandler.postDelayed(mRuncheck, 1000);
    }

    public synchronized void stop() {
        if (mThread != null) {
            mHandler.removeCallbacks(mRuncheck);
            mThread.quit();
            mThread = null;
        }
    }


    public static long ping(String host, int port) {
        return ping(host, port, 3000);
    }


    /**
     * Returns the connect time in milliseconds, or a negative code: -2 not connected, -3 unknown
     * host, -4 other I/O error, -5 SecurityException, -6 other runtime exception. The name lookup
     * happens when the address is built, before the timer starts, so only the connect itself is
     * timed.
     */
    public static long ping(String host, int port, int timeout) {

        Socket socket = null;
        long ms = -999;
        try {
            socket = new Socket();
            InetSocketAddress inetSocketAddress = new InetSocketAddress(host, port);
            long start = System.currentTimeMillis();
            socket.connect(inetSocketAddress, timeout);
            if (socket.isConnected()) {
                ms = System.currentTimeMillis() - start;
            } else {
                ms = -2;
            }
        } catch (IOException e) {
            if (e instanceof UnknownHostException) {
                ms = -3;
            } else {
                ms = -4;
            }
            e.printStackTrace();
        } catch (RuntimeException e) {
            if (e instanceof SecurityException) {
                ms = -5;
            } else {
                ms = -6;
            }
            e.printStackTrace();
        } finally {
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return ms;
    }

    void _internRun() {
        if (mPingCallback != null) {
            long ping_ksyuplive = ping(KSYUPLIVE_HOST, 1935);
            long ping_wsuplive = ping(WSUPLIVE_HOST, 1935);
            // The pings run in this order, but the callback receives the google result first.
            long ping_google = ping(GOOGLE_COM, 80);
            long ping_kslive = ping(KSLIVE_HOST, 443);
            mPingCallback.onPingResult(ping_google, ping_ksyuplive, ping_wsuplive, ping_kslive);
        }
    }
}
