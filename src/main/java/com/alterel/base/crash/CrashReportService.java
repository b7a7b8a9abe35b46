package com.alterel.base.crash;

import android.content.Context;
import android.content.Intent;
import android.security.NetworkSecurityPolicy;
import android.support.v4.app.JobIntentService;

import com.cm.crash.CrashReportJobService;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends what the crash handler gathered: the dump files (through DumpUploader), a crash text to
 * a report url, and report urls that carry everything in their query (through
 * CrashReportJobService, which outlives the crashing component).
 */
public class CrashReportService {
    private static final int JOB_ID = 0x0c4a5;

    /**
     * The alternate upload addresses (https) are used where the system forbids clear-text
     * traffic to the app.
     */
    public static boolean isAltMode() {
        return !NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted();
    }

    /** Posts the crash text to url on a thread of its own. */
    public static void sendReport(final String url, final String content) {
        new Thread("CrashReport") {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(30000);
                    conn.setReadTimeout(30000);
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
                    OutputStream out = conn.getOutputStream();
                    out.write(content.getBytes("UTF-8"));
                    out.close();
                    conn.getResponseCode();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }.start();
    }

    /** Requests url through CrashReportJobService. */
    public static void sendRequest(String url) {
        Context context = MyCrashHandler.getDependence().getContext().getApplicationContext();
        Intent intent = new Intent("com.shine.crash.report");
        intent.putExtra("extra_url", url);
        JobIntentService.enqueueWork(context, CrashReportJobService.class, JOB_ID, intent);
    }
}
