package com.cmcm.util;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;

public class NetSpeedProbe {
    /**
     * Times one full download of a public page on a new thread and reports success and the elapsed
     * milliseconds, including any time spent before a failure.
     */
    public final void queryNetSpeed(final INetSpeedCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean success = false;
                long start = System.currentTimeMillis();
                try {
                    URL url = new URL("https://www.google.com");
                    URLConnection connection = url.openConnection();
                    // Time out after 5 s to connect and 3 s between reads, so a failed probe still
                    // calls back within a bounded time.
                    connection.setConnectTimeout(5 * 1000);
                    connection.setReadTimeout(3 * 1000);
                    connection.connect();
                    System.currentTimeMillis();
                    InputStream inputStream = connection.getInputStream();
                    try {
                        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                        String line = bufferedReader.readLine();
                        // The content is discarded; only the transfer time matters.
                        while (null != line) {
                            int len = line.length();
                            line = bufferedReader.readLine();
                        }
                        inputStream.close();
                        inputStreamReader.close();
                        bufferedReader.close();
                        success = true;
                    } finally {
                        inputStream.close();
                    }
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                } catch (SocketTimeoutException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (null != callback) {
                    callback.onProbeFinished(success, System.currentTimeMillis() - start);
                }
            }
        }, "NetSpeedProbe_startQueryNetSpeed").start();
    }

    public interface INetSpeedCallback {
        public void onProbeFinished(boolean succ, long cost);
    }
}
