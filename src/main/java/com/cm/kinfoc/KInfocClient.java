/*
 * Turns a table name and data string into an encoded record, then either sends it at once or
 * writes it to the batch cache. The singleton created in getInstance builds the common parameter
 * string, the control configuration and the reporter, and hands the same values to
 * KInfocBatchManager. ModuleLoader sets the static initialized flag only in the main process and
 * only when KInfocUtil.canLoad allows it. It then registers connectivity and timer receivers and a
 * repeating alarm on the reporter. saveOrReport applies two per-table sampling gates from the
 * control config before encoding; non-urgent records are cached and may trigger flushBatch.
 */
package com.cm.kinfoc;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.cm.common.runtime.ApplicationDelegate;
import com.cm.common.util.FcmUtils;
import com.cm.crash.ServiceConfigManager;
import com.cm.kinfoc.base.DualTracerImpl;
import com.cm.kinfoc.base.InfocCommonBase;
import com.cm.kinfoc.base.InfocLog;
import com.cm.kinfoc.base.InfocServerControllerBase;
import com.cm.util.ArrayMap;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class KInfocClient {
    /**
     * Lets non-urgent saves and flushBatch proceed. ModuleLoader sets it to true before checking
     * whether loading is possible.
     */
    private static boolean loadAllowed = true;
    private static final Object instanceLock = new Object();
    private static KInfocClient instance;
    Context context = null;
    String cacheDir = null;
    String paramString = null;
    int product = 0;
    private int retryDelay = 0;
    private int retryCount = 0;
    boolean enabled = true;
    KInfocReporter reporter = null;
    KInfoControl control = null;
    private int pendingCount = 0;
    private final Object saveLock = new Object();

    /**
     * Set by ModuleLoader. saveOrReport and flushBatch do nothing until it is true.
     */
    static boolean initialized;


    /**
     * A null context leaves every field at its default, so saveOrReport refuses every record.
     */
    private KInfocClient(Context context) {
        this.context = context;
        if (this.context != null) {
            initialize();
        }
    }

    /**
     * A failed rebuild keeps the previous string. The batch manager keeps the string it received
     * in configure.
     */
    public final void refreshParams() {
        try {
            paramString = buildParamString();
        } catch (Exception e) {
        }
    }

    /**
     * Any exception during setup clears all state, configures the batch manager with empty values
     * and disables reporting, so later saves return false.
     */
    private synchronized void initialize() {
        try {
            cacheDir = InfocCommonBase.getInstance().getCacheDir().getAbsolutePath();
            paramString = buildParamString();
            control = new KInfoControl();
            reporter = new KInfocReporter(context, control);
            // Product and validity come from the common section of the control config and default
            // to 0 when the config did not load.
            product = control.loaded ? control.config.getInt("common", "product", 0) : 0;
            int validity = control.loaded ? control.config.getInt("common", "validity", 0) : 0;
            reporter.validity = validity;
            KInfocBatchManager.getInstance().configure(control, paramString, product, validity, cacheDir);
            // buildParamString yields null when the common params are empty, and reporting is then
            // switched off.
            if (paramString == null) {
                disableReporting();
            }
        } catch (Exception e) {
            cacheDir = null;
            KInfocBatchManager.getInstance().configure(null, null, -1, 0, null);

            paramString = null;
            control = null;
            reporter = null;
            product = 0;

            disableReporting();
        }
    }

    /**
     * Creates the client on first use. While the parameter string exists and either cached string
     * is null, it rebuilds the string as long as retryAttempts * 5000 + lastRetryTime is behind
     * the clock. The rebuild is capped at six attempts, and a null result keeps the old string.
     */
    public static KInfocClient getInstance() {

        synchronized (instanceLock) {
            if (instance == null) {
                instance = new KInfocClient(InfocCommonBase.getInstance().getContext());
            }

            if (instance.paramString != null
                    && (cachedParams == null
                    || cachedParamsTwo == null)
                        && (retryAttempts * 5 * 1000) + lastRetryTime < System.currentTimeMillis()
                            && retryAttempts < 6) {

                // The counter is raised before the rebuild, so failed rebuilds also use up
                // attempts.
                retryAttempts++;

                String rebuilt = buildParamString();
                if (rebuilt != null) {
                    instance.paramString = rebuilt;
                }

                InfocLog.log();
            }
            return instance;
        }
    }

    private static String cachedParams;
    private static String cachedParamsTwo;
    private static int retryAttempts;
    private static long lastRetryTime;

    /**
     * Starts loading on a new thread unless already initialized, and returns immediately.
     */
    public final static void loadModuleAsync() {
        if (initialized) {
            return;
        }
        new ModuleLoader().start();
    }

    /**
     * Runs the loader on the calling thread while holding the class lock, then polls initialized
     * every 100 ms. It returns false after the sixth failed check, about 600 ms, or at once if
     * interrupted, because the interrupt sets retryTimes to 0.
     */
    public final static boolean loadModuleSync() {
        synchronized (KInfocClient.class) {
            if (initialized) {
                return true;
            }
            new ModuleLoader().run();
            int retryTimes = 5;
            while (!initialized) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    retryTimes = 0;
                }
                if (retryTimes-- <= 0) {
                    return false;
                }
            }
            // Creates the singleton only after loading succeeded.
            getInstance();
            return true;
        }
    }

    public final static boolean isLoaded() {
        return initialized;
    }

    private void disableReporting() {
        enabled = false;
        if (reporter != null) {
            reporter.enabled = false;
        }
    }

    /**
     * Returns an empty string when no server controller exists, which leaves reporting enabled.
     * Otherwise the returned value comes from mapToString, so empty common params give null.
     */
    private static String buildParamString() {
        if(InfocServerControllerBase.getInstance() == null){
            return "";
        }
        Map<String, String> params = InfocCommonBase.getInstance().getCommonParams();

        StringBuilder paramString = new StringBuilder();

        for (Iterator<String> iter = params.keySet().iterator(); iter.hasNext(); ) {
            String key = iter.next();
            paramString.append(key);
            paramString.append("=");
            paramString.append(params.get(key));
            if (iter.hasNext()) {
                paramString.append("&");
            }
        }

        String scrflow = mapToString(params);

        return scrflow;
    }

    /**
     * Decides once per table whether this user is in the sample and caches the answer, so the draw
     * is not repeated for that table during this instance's life. userprobability is in units of
     * 1/10000: 0 or a negative value always excludes, and 10000 or more always includes. A value
     * of 2500 includes the user when a draw in 0..9999 is below 2500, about a quarter of the time.
     * An empty name, missing control or missing controller returns false without caching.
     */
    private boolean isSampled(String tableName) {

        if (TextUtils.isEmpty(tableName)) {
            return false;
        }
        if (control == null) {
            return false;
        }
        if(InfocServerControllerBase.getInstance() == null){
            return false;
        }

        synchronized (sampleLock) {
            Boolean ret = sampleCache.get(tableName);
            if (ret != null) {
                return ret;
            }

            int tableProbability = control.loaded
                    ? control.config.getInt(tableName, "userprobability", 10000)
                    : 10000;

            if (tableProbability == 0) {
                sampleCache.put(tableName, false);
                return false;
            } else if (tableProbability < 10000) {
                InfocCommonBase.getInstance().nextRandom();
                if (tableProbability < 0 || new Random().nextInt(10000) >= tableProbability) {
                    sampleCache.put(tableName, false);
                    return false;
                }
            }

            sampleCache.put(tableName, true);
            return true;
        }
    }

    /**
     * Per-table sampling decisions, only accessed under sampleLock.
     */
    private Map<String, Boolean> sampleCache = new ArrayMap<>();
    private final Object sampleLock = new Object();

    /**
     * Sends at most one service report per 21600000 ms (six hours). Inside that window it only
     * tells the callback how long remains and returns true. Otherwise it records the current time
     * first, then saves the service params urgently, and on success tells the callback to wait a
     * full window.
     */
    public final boolean reportService(ServiceActiveData serviceData) {
        boolean reportResult = false;
        if (serviceData != null && serviceData.service != null) {
            if(InfocServerControllerBase.getInstance() == null){
                return false;
            }
            long pendingTime = 0;
            boolean ret = true;
            try {
                String name = serviceData.service.getClass().getCanonicalName();
                // A service class without a canonical name, such as an anonymous or local class,
                // counts as failure through the catch below.
                if (name == null) {
                    throw new NullPointerException("null name.");
                }
                // Example: with the last report at T and now T + 2 h, pendingTime is 14400000, and
                // the callback receives that value.
                long timeReportInterval = InfocCommonBase.getInstance().getLastServiceReportTime() + 21600000L;
                long curTime = System.currentTimeMillis();
                pendingTime = timeReportInterval - curTime;
                if (pendingTime <= 0) {
                    InfocCommonBase.getInstance().setLastServiceReportTime(curTime);
                }
            } catch (NullPointerException e) {
                ret = false;
                e.printStackTrace();
            }

            if (!ret) {
                return false;
            }

            if (pendingTime > 0) {
                if (serviceData.callback != null) {
                    serviceData.callback.onReportDelay(pendingTime);
                }
                return true;
            }
            String tableName = null;
            if (serviceData.service != null) {
                tableName = "kewl_0";
            }
            if (tableName == null) {
                return false;
            }

            Map<String, String> m = InfocCommonBase.getInstance().getServiceParams();

            String tmpService = mapToString(m);

            // The service params are also traced together with the device's FCM token and sender
            // id, separately from the report itself.
            DualTracerImpl.trace(tableName, m,
                    FcmUtils.getToken(ApplicationDelegate.getContext()),
                    FcmUtils.getSenderId(ApplicationDelegate.getContext()));

            reportResult = saveOrReport(tableName, tmpService, true);
            if (reportResult) {
                if (serviceData.callback != null) {
                    serviceData.callback.onReportDelay(21600000L);
                }
            }
        }
        return reportResult;
    }


    /**
     * Joins entries as key=value with &, in the map's iteration order. String.valueOf turns a null
     * value into the text null, and a null or empty map gives null.
     */
    private static String mapToString(Map<String, String> map) {
        if (map == null || map.isEmpty()) {
            return null;
        }

        Set<String> keys = map.keySet();

        if (keys == null || keys.isEmpty()) {
            return null;
        }

        ArrayList<String> list = new ArrayList<String>(keys.size());

        for (String key : keys) {
            list.add(key + "=" + String.valueOf(map.get(key)));
        }

        return TextUtils.join("&", list);
    }

    /**
     * Returns false when the client is not ready or encoding fails. It returns true when the
     * record was sent, queued for retry, cached, or deliberately dropped by sampling or load
     * gating. urgent sends the record over the network at once; otherwise it goes to the cache.
     */
    final boolean saveOrReport(String tableName, String dataStr, boolean urgent) {
        if (!initialized
                || !enabled
                || cacheDir == null
                || paramString == null
                || control == null
                || reporter == null) {
            return false;
        }

        // When loading is not allowed, non-urgent records are dropped but still reported as
        // handled.
        if (!loadAllowed) {
            if (!urgent) {
                return true;
            }
        }

        // The per-user gate is decided once per table, while the per-record probability below is
        // drawn again on every call, so both must pass. Example: userprobability 5000 and
        // probability 2000 keep about 10% of records across all users.
        if (!isSampled(tableName)) {
            return true;
        }

        int probability = control.loaded
                ? control.config.getInt(tableName, "probability", 10000)
                : 10000;

        if (probability == 0) {
            return true;
        } else if (probability < 10000) {
            InfocCommonBase.getInstance().nextRandom();
            if (probability < 0 || new Random().nextInt(10000) >= probability) {
                return true;
            }
        }

        if (KInfocUtil.debug) {
            new StringBuilder("reportData tableName: ").append(tableName).append(" dataString: ").append(dataStr);
        }

        byte[] datas = null;
        InfocCommonBase.getInstance();
        // Encodes with the current parameter string, product and cache directory; a null result
        // ends the call with false.
        datas = encodeData(tableName, dataStr, this.paramString, product, cacheDir);
        if (datas == null) {
            InfocCommonBase.getInstance();

            new File("/sdcard/__test_infoc__").exists();
            return false;
        }

        if (urgent) {
            if (reporter.context != null && tableName != null && datas != null) {
                // Sent only while a network is connected and reporting is enabled. Otherwise, if
                // the reporter caches on failure, the record is saved for retry with retry count
                // 0.
                if (KInfocCommon.isNetworkConnected(reporter.context) && KInfocCommon.getEnabled()) {
                    KHttpData httpData = new KHttpData();
                    httpData.data = datas;
                    httpData.tableName = tableName;
                    httpData.urgent = urgent;
                    httpData.delay = 0L;
                    httpData.extra = null;
                    if (urgent) {
                        httpData.retryCount = 0;
                        reporter.httpSender.send(httpData, reporter.control.getServerUrl(0), reporter.httpCallback);
                    } else if (KInfocCommon.isWifiConnected(reporter.context)) {
                        httpData.retryCount = 0;
                        reporter.httpSender.send(httpData, reporter.control.getServerUrl(0), reporter.httpCallback);
                    }
                } else if (reporter.cacheOnFailure && urgent) {
                    reporter.saveRetryData(datas, tableName, urgent, 0);
                }
            }
        } else {
            if (KInfocUtil.debug) {
                new StringBuilder("saveCache tableName: ").append(tableName).append(" dataString: ").append(dataStr);
            }

            // The cache path is derived from the parameter string, the product and a cache
            // directory fetched afresh here.
            String tmpCacheDir = InfocCommonBase.getInstance().getCacheDir().getAbsolutePath();
            reporter.saveCache(
                    datas,
                    KInfocUtil.getCachePath(paramString, product, tmpCacheDir),
                    tableName,
                    false
            );

            boolean needReport = false;
            synchronized (saveLock) {
                ServiceConfigManager.getInstance(ApplicationDelegate.getContext());
                // With MAX_FILE_COUNT at 15 the first test is false, so a flush follows only when
                // the last batch report is at least REPORT_INTERVAL_MS old. tryReport then
                // rechecks its own conditions.
                needReport = 1 >= KInfocBatchManager.MAX_FILE_COUNT;
                needReport = needReport || (System.currentTimeMillis() - InfocCommonBase.getInstance().getLastBatchReportTime()) >= KInfocBatchManager.REPORT_INTERVAL_MS;
                ServiceConfigManager.getInstance(ApplicationDelegate.getContext());
            }
            if (needReport) {
                flushBatch();
            }
        }

        return true;
    }

    /**
     * Passes the request to the batch manager only when the module is loaded, enabled and allowed
     * to load.
     */
    public final void flushBatch() {
        if (!initialized) {
            return;
        }
        if (!enabled) {
            return;
        }
        if (!loadAllowed) {
            return;
        }
        InfocCommonBase.getInstance();
        KInfocBatchManager.getInstance().tryReport();
    }

    /**
     * Any exception from InfocDataBuilder yields null, which saveOrReport treats as failure.
     */
    static byte[] encodeData(String tableName, String dataStr, String params, int product, String cacheDir) {
        byte[] datas = null;
        try {
            datas = InfocDataBuilder.build(tableName, dataStr, params, product, cacheDir);
        } catch (Exception e) {
        }
        return datas;
    }

    /**
     * LOCK serializes concurrent loaders, and the isLoaded check inside it stops a second load
     * after one has succeeded.
     */
    final static class ModuleLoader extends Thread {
        private final static Object LOCK = new Object();

        private boolean loading = false;

        public ModuleLoader() {
            loading = false;
            setName("KInfocClient_LoadModuleThread");
        }

        @Override
        public final void run() {
            synchronized (LOCK) {
                if(InfocServerControllerBase.getInstance() == null){
                    return;
                }
                if (isLoaded()) {
                    return;
                }

                loadAllowed = true;

                InfocCommonBase.getInstance();

                // When canLoad refuses, initialized stays false and nothing is registered.
                if (!KInfocUtil.canLoad(InfocCommonBase.getInstance().getContext())) {
                    initialized = false;
                    return;
                }

                boolean isMainProcess = InfocCommonBase.getInstance().isMainProcess();

                // Only the main process becomes initialized, so other processes never save or
                // report.
                if (isMainProcess) {
                    initialized = true;
                } else {
                    initialized = false;
                }
            }
            // Registration happens outside LOCK, once the client singleton and its reporter exist.
            if (isLoaded()) {
                InfocCommonBase.getInstance();
                KInfocClient client = KInfocClient.getInstance();
                if (null != client.reporter) {
                    KInfocReporter reporter = client.reporter;
                    if (reporter.context != null) {
                        try {
                            // Registers for connectivity changes and for the reporter's own timer
                            // broadcast, which the pending intent below sends when the alarm
                            // fires.
                            reporter.connectivityFilter = new IntentFilter();
                            reporter.connectivityFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
                            reporter.context.registerReceiver(reporter.connectivityReceiver, reporter.connectivityFilter);
                            reporter.timerFilter = new IntentFilter();
                            reporter.timerFilter.addAction("com.ijinshan.common.kinfoc.ActivityTimer");
                            reporter.context.registerReceiver(reporter.timerReceiver, reporter.timerFilter);
                            reporter.timerIntent = new Intent();
                            reporter.timerIntent.setAction("com.ijinshan.common.kinfoc.ActivityTimer");
                            reporter.timerPendingIntent = PendingIntent.getBroadcast(reporter.context, 0, reporter.timerIntent, 0);
                            reporter.alarmManager = (AlarmManager) reporter.context.getSystemService("alarm");
                            long repeatInterval = KInfocReporter.getRepeatInterval();
                            if (KInfocReporter.debug) {
                                KInfocReporter.log("INIT  =" + System.currentTimeMillis() + " DELAY =20000 REPEAT : " + repeatInterval);
                            }
                            // Type 1 is AlarmManager.RTC, which uses wall-clock time and does not
                            // wake the device. The alarm first fires 20 s from now and then every
                            // getRepeatInterval ms. Any exception in this block leaves the module
                            // loaded without these receivers.
                            reporter.alarmManager.setRepeating(1, System.currentTimeMillis() + 20000L, repeatInterval, reporter.timerPendingIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }
}
