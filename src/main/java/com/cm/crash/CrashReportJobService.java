/*
 * Handles queued work carrying the action com.shine.crash.report by opening a connection to the
 * URL in extra_url and reading the response code, which sends the request. Intents with another
 * action or an empty URL are ignored.
 */
package com.cm.crash;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;
import android.text.TextUtils;

import java.net.HttpURLConnection;
import java.net.URL;

public class CrashReportJobService extends JobIntentService {

    @Override
    public void onHandleWork(@NonNull Intent intent) {
        String action = intent.getAction();
        if ("com.shine.crash.report".equals(action)) {
            final String url = intent.getStringExtra("extra_url");
            if (!TextUtils.isEmpty(url)) {
                // The request runs on the work thread, so onHandleWork returns only after it finishes.
                new Runnable() {
                    @Override
                    public void run() {
                        HttpURLConnection conn = null;
                        try {
                            URL finalUrl = new URL(url);
                            // No method is set, so HttpURLConnection issues a GET; connecting and
                            // reading each time out after 30 seconds.
                            conn = (HttpURLConnection) finalUrl.openConnection();
                            conn.setConnectTimeout(30000);
                            conn.setReadTimeout(30000);
                            if (conn != null && conn != null) {
                                // getResponseCode sends the request and waits for the status line;
                                // neither the status nor the body is used.
                                conn.getResponseCode();
                            }
                        } catch (Exception e) {
                            // A malformed URL or network failure is only printed, and the work
                            // item is not retried.
                            e.printStackTrace();
                        } finally {
                            if (conn != null) {
                                conn.disconnect();
                            }
                        }
                    }
                }.run();
            }
        }
    }
}
