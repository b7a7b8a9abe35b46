package com.cm.kinfoc;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

import com.cm.kinfoc.base.InfocCommonBase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends records to the server at once, keeps the ones that fail or wait for the batch in the
 * cache directory, and flushes the batch when the network comes back and on a repeating alarm.
 */
public class KInfocReporter {

    public static boolean debug = false;
    private static final String TAG = "KInfocReporter";

    /** Told how a send ended. */
    public interface HttpCallback {
        void onResult(KHttpData data, boolean success);
    }

    /**
     * Posts one record's bytes to a url on a background thread.
     */
    public static final class HttpSender {
        public void send(final KHttpData data, final String url, final HttpCallback callback) {
            if (TextUtils.isEmpty(url)) {
                if (callback != null) {
                    callback.onResult(data, false);
                }
                return;
            }
            new Thread("KInfocHttpSender") {
                @Override
                public void run() {
                    boolean success = post(url, data.data);
                    if (callback != null) {
                        callback.onResult(data, success);
                    }
                }
            }.start();
        }
    }

    final Context context;
    final KInfoControl control;
    public int validity;
    public boolean enabled = true;
    public boolean cacheOnFailure = true;
    public final HttpSender httpSender = new HttpSender();

    public IntentFilter connectivityFilter;
    public IntentFilter timerFilter;
    public Intent timerIntent;
    public PendingIntent timerPendingIntent;
    public AlarmManager alarmManager;

    public final HttpCallback httpCallback = new HttpCallback() {
        @Override
        public void onResult(KHttpData data, boolean success) {
            if (!success && cacheOnFailure && data != null) {
                saveRetryData(data.data, data.tableName, data.urgent, data.retryCount + 1);
            }
        }
    };

    public final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (enabled && KInfocCommon.isNetworkConnected(context)) {
                KInfocClient.getInstance().flushBatch();
            }
        }
    };

    public final BroadcastReceiver timerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (enabled) {
                KInfocClient.getInstance().flushBatch();
            }
        }
    };

    public KInfocReporter(Context context, KInfoControl control) {
        this.context = context;
        this.control = control;
    }

    /**
     * The alarm period of the batch flush, in ms, as the application draws it.
     */
    public static long getRepeatInterval() {
        return InfocCommonBase.getInstance().getRandomReportInterval() * 1000L;
    }

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    /**
     * Writes a record as a new file in the batch directory for the next batch upload.
     */
    public final boolean saveCache(byte[] data, String dirPath, String tableName, boolean urgent) {
        if (data == null || TextUtils.isEmpty(dirPath)) {
            return false;
        }
        File dir = new File(dirPath);
        if (!dir.exists() && !dir.mkdirs()) {
            return false;
        }
        File file = new File(dir, tableName + "_" + System.currentTimeMillis() + "_" + System.nanoTime() + ".ich");
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(data);
            out.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Keeps a record that could not be sent, to go out with the next batch, while it has retries
     * left.
     */
    public final void saveRetryData(byte[] data, String tableName, boolean urgent, int retryCount) {
        if (retryCount > InfocCommonBase.getInstance().getMaxRetryCount()) {
            return;
        }
        File dir = KInfocUtil.getBatchDir(context, 0);
        if (dir != null) {
            saveCache(data, dir.getAbsolutePath(), tableName, urgent);
        }
    }

    /**
     * Posts the bytes; true for a 2xx answer.
     */
    static boolean post(String url, byte[] body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            OutputStream os = conn.getOutputStream();
            os.write(body);
            os.close();
            int code = conn.getResponseCode();
            return code >= 200 && code < 300;
        } catch (Exception e) {
            if (debug) {
                log("post failed : " + e);
            }
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
