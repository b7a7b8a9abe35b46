/*
 * Builds device-information reports and posts them over HTTP, and runs a timed report loop driven
 * by configured monitors. The singleton's uploadTask first posts a small request describing the
 * SDK state to the config URL when that is enabled, then sends base info and submits retryTask.
 * Each InfoUploader asks its DataSupplier for a payload and its UrlSupplier for a URL on a worker
 * task, then posts the bytes with its own callback. Payloads pass through encodeInfo and then
 * buildPayload, which can encrypt the data and wraps it with organization, channel and the
 * encryption flag. retryTask keeps its attempt counts in the shared static retryCounts map, keyed
 * per run.
 */
package com.ishumei.report;

import android.text.TextUtils;
import android.util.Base64;

import com.ishumei.config.ConfigManager;
import com.ishumei.config.SdkConfig;
import com.ishumei.config.storage.StorageManager;
import com.ishumei.dfp.SMSDK;
import com.ishumei.monitor.MonitorManager;
import com.ishumei.net.HttpClient;
import com.ishumei.net.RequestConfig;
import com.ishumei.smantifraud.SmAntiFraud;
import com.ishumei.thread.TaskExecutor;
import com.ishumei.thread.WorkerTask;
import com.ishumei.util.CryptoUtils;
import com.ishumei.util.JsonUtils;
import com.ishumei.util.LogUtils;
import com.ishumei.util.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class ReportManager {

    /**
     * Maps the timestamp string of one retryTask run to how many times its report action has
     * rescheduled itself, so reruns of the same Runnable can find their count.
     */
    private static Map<String, Integer> retryCounts = new ConcurrentHashMap<>();

    /**
     * With check true, an encryption failure sends the plain payload instead; with check false, an
     * encryption failure or an empty payload throws IOException, which the outer catch turns into
     * an empty string. Any other exception also yields "".
     */
    private static String buildPayload(String payload, boolean check) {
        try {
            // Keeps the unencrypted text so the fallback below can still send it after payload has
            // been nulled or emptied.
            String tmpPayload = payload;
            String tmpSymKey = "";
            boolean tmpEncrypted = false;
            try {
                // A random key is generated, encrypted with CryptoUtils and Base64-encoded without
                // line breaks, and then passed with the payload to SMSDK.a, whose result replaces
                // payload.
                if (SmAntiFraud.options.encryptEnabled) {
                    String symKey = StringUtils.randomKey();
                    String b64Key = Base64.encodeToString(CryptoUtils.encrypt(symKey.getBytes()), Base64.NO_WRAP);
                    tmpSymKey = b64Key;
                    payload = SMSDK.a(symKey, payload);
                    // Set only after every step above has succeeded, so a throw part-way leaves
                    // the flag false and no key is attached.
                    tmpEncrypted = true;
                }
            } catch (Throwable th) {
                if (check) {
                    payload = null;
                } else {
                    throw new IOException(th);
                }
            }
            Map<String, Object> data = new HashMap<>();
            // Strict mode refuses to go on with nothing to send, for example when encodeInfo
            // returned "" for a collector failure.
            if (!check && StringUtils.isEmpty(payload)) {
                throw new IOException();
            }
            // fall back to the plain payload when encryption produced nothing
            if (StringUtils.isEmpty(payload)) {
                data.put(StringUtils.decode("999691989a8d8f8d96918b"), tmpPayload);
            } else {
                data.put(StringUtils.decode("999691989a8d8f8d96918b"), payload);
                // The key and the marker value 7 are added only when encryption completed, so a
                // plain fallback payload carries no key.
                if (tmpEncrypted) {
                    data.put(StringUtils.decode("998fba919c909b9a"), 7);
                    data.put(StringUtils.decode("8f8d96"), tmpSymKey);
                }
            }
            data.put(StringUtils.decode("8c9a8c8c969091b69b"), String.valueOf(System.currentTimeMillis()));
            Map<String, Object> result = new HashMap<>();
            result.put(StringUtils.decode("908d989e9196859e8b969091"), SmAntiFraud.options.organization);
            result.put(StringUtils.decode("9b9e8b9e"), data);
            result.put(StringUtils.decode("9c979e91919a93"), SmAntiFraud.options.channel);
            result.put(StringUtils.decode("9a919c8d868f8b"), SmAntiFraud.options.encryptEnabled ? 1 : 0);

            return JsonUtils.toJson(result).toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The JVM initializes InstanceHolder once, on first access, so every caller gets the same
     * lazily created instance.
     */
    public static ReportManager getInstance() {
        return InstanceHolder.instance;
    }

    static final class InstanceHolder {
        private static final ReportManager instance = new ReportManager();
    }

    /**
     * When configRequestEnabled is set, posts the cached config's md5 (empty if none is loaded),
     * the device id and fixed OS and version fields to configUrl, then sends base info and submits
     * retryTask.
     */
    public WorkerTask uploadTask = new WorkerTask(true, 1) {
        @Override
        public final void run() {
            try {
                if (SmAntiFraud.options.configRequestEnabled) {
                    RequestConfig requestInfo = new RequestConfig();
                    requestInfo.init();
                    String url = SmAntiFraud.options.configUrl;
                    if (url.startsWith("https://")) {
                        requestInfo.protocol = 0;
                    } else {
                        requestInfo.protocol = 1;
                    }
                    requestInfo.url = url;
                    ConfigManager instance = ConfigManager.getInstance();
                    try {
                        SdkConfig cfg = instance.getConfig();
                        String str = cfg == null ? "" : cfg.md5;
                        HttpClient.Callback crypt = instance.callback;
                        // Errors while building or posting the config request are swallowed here,
                        // so the base-info send and retryTask still run afterwards.
                        try {
                            Map<String, Object> data = new HashMap<>();
                            data.put("organization", instance.organization);

                            Map<String, Object> info = new HashMap<>();
                            info.put("os", "android");
                            info.put("sdkver", "2.7.8");
                            info.put("md5", str);
                            info.put("enc", 1);
                            info.put("smid", DeviceIdManager.getInstance().getDeviceId());
                            data.put("data", info);
                            String safeJson = JsonUtils.toJson(data).toString();
                            byte[] payload = safeJson.getBytes("utf-8");
                            new HttpClient().setConfig(requestInfo).postWithOptions(payload, null, instance.requestFlag, crypt);
                        } catch (Exception e) {
                        }
                    } catch (Exception e) {
                        e.getMessage();
                        LogUtils.logError();
                    }
                }
                // Only the base-info uploader is triggered from this task; coreSender and
                // financeSender are not sent here.
                baseSender.send();
                retryTask.submit();
            } catch (Exception e) {
            }
        }
    };

    /**
     * On failure that the superclass reports as handled, stores CoreInfoCollector's key and value
     * in StorageManager; on success, stores the string pulled from the response as the device id.
     */
    private HttpClient.Callback coreCallback = new HttpClient.Callback<Object>(false) {

        @Override
        public final boolean onFailure(String str, int i) {
            boolean res = super.onFailure(str, i);
            if (res) {
                if (SmAntiFraud.getCallback() != null) {
                    SmAntiFraud.getCallback();
                }
                StorageManager.getInstance().put(new String(CoreInfoCollector.storageKey), CoreInfoCollector.storageValue);
            }
            return res;
        }

        @Override
        public final void onSuccess(String str) {
            // extractData returns "" for an unreadable response, so the device id can be set to an
            // empty string.
            String token = ReportManager.extractData(str);
            DeviceIdManager.getInstance().setDeviceId(token);
            synchronized (ReportManager.class) {
                if (SmAntiFraud.getCallback() != null) {
                    TextUtils.isEmpty(token);
                    SmAntiFraud.getCallback();
                }
            }
        }
    };

    /**
     * Collects core info with the mode flags and builds the payload leniently, so an encryption
     * failure still sends plain data to reportUrl.
     */
    public InfoUploader coreSender = new InfoUploader(new InfoUploader.DataSupplier() {
        @Override
        public final String getPayload() {
            // bit 1: light mode option, bit 2: full collection (or no config yet)
            int flags = SmAntiFraud.options.lightMode ? 1 : 0;
            SdkConfig cfg = ConfigManager.getInstance().getConfig();
            // For example, lightMode on with no config loaded gives 1 | 2 = 3; lightMode off with
            // a config whose fullCollect is false gives 0.
            flags |= (cfg == null || cfg.fullCollect) ? 2 : 0;
            String data = ReportManager.encodeInfo(CoreInfoCollector.getInstance(), flags);
            String payload = ReportManager.buildPayload(data, true);
            return payload;
        }
    }, new InfoUploader.UrlSupplier() {
        @Override
        public final String getUrl() {
            return SmAntiFraud.options.reportUrl;
        }
    }, coreCallback, "core info");

    /**
     * Same failure and success handling as coreCallback, but built with true and without the
     * SmAntiFraud callback lookup.
     */
    private HttpClient.Callback baseCallback = new HttpClient.Callback<Object>(true) {

        @Override
        public final boolean onFailure(String str, int i) {
            boolean res = super.onFailure(str, i);
            if (res) {
                StorageManager.getInstance().put(new String(CoreInfoCollector.storageKey), CoreInfoCollector.storageValue);
            }
            return res;
        }

        @Override
        public final void onSuccess(String str) {
            String token = ReportManager.extractData(str);
            DeviceIdManager.getInstance().setDeviceId(token);
        }
    };

    /**
     * Uses the same flag rule as coreSender (1 for light mode, 2 for full collection or missing
     * config) but collects from BaseInfoCollector.
     */
    private InfoUploader baseSender = new InfoUploader(new InfoUploader.DataSupplier() {
        @Override
        public final String getPayload() {
            SdkConfig cfg = ConfigManager.getInstance().getConfig();
            int configFlag = (cfg == null || cfg.fullCollect) ? 2 : 0;
            int flags = (SmAntiFraud.options.lightMode ? 1 : 0) | configFlag;
            String data = ReportManager.encodeInfo(BaseInfoCollector.getInstance(), flags);
            String payload = ReportManager.buildPayload(data, true);
            return payload;
        }
    }, new InfoUploader.UrlSupplier() {
        @Override
        public final String getUrl() {
            return SmAntiFraud.options.reportUrl;
        }
    }, baseCallback, "base info");

    private HttpClient.Callback financeCallback = new HttpClient.Callback<Object>(true) {

        @Override
        public final void onSuccess(String str) {
        }
    };

    /**
     * Collects finance info with flags 0 and builds in strict mode, so an encryption failure or
     * empty collection gives an empty payload rather than plain data.
     */
    private InfoUploader financeSender = new InfoUploader(new InfoUploader.DataSupplier() {
        @Override
        public final String getPayload() {
            String data = ReportManager.encodeInfo(FinanceInfoCollector.getInstance(), 0);
            String payload = ReportManager.buildPayload(data, false);
            return payload;
        }
    }, new InfoUploader.UrlSupplier() {
        @Override
        public final String getUrl() {
            return SmAntiFraud.options.financeUrl;
        }
    }, financeCallback, "finance info");

    private HttpClient.Callback reportCallback = new HttpClient.Callback<Object>(true) {

        @Override
        public final void onSuccess(String str) {
        }
    };

    /**
     * Starts each enabled, known monitor from the config and schedules a report action; that
     * action reschedules itself after every run until it has run maxRetries times, then stops the
     * monitors.
     */
    private WorkerTask retryTask = new WorkerTask(true, 5) {
        @Override
        public final void run() {
            SdkConfig cfg = ConfigManager.getInstance().getConfig();
            if (cfg == null) {
                return;
            }

            List<SdkConfig.MonitorConfig> alines = cfg.monitorConfigs;
            int maxRetries = cfg.maxRetries;
            int retryInterval = cfg.retryInterval;

            // Nothing starts without at least one monitor entry and a positive retry limit; a
            // retryInterval of 0 is accepted.
            if (alines == null || alines.size() == 0 || maxRetries <= 0 || retryInterval < 0) {
                return;
            }
            final String timestamp = String.valueOf(System.currentTimeMillis());
            final List<MonitorManager.Monitor> tasks = new ArrayList<>();
            for (SdkConfig.MonitorConfig line : alines) {
                // An entry is skipped when disabled, when its name is empty or not registered in
                // MonitorManager, or when its interval is not positive or its count negative; a
                // count of 0 is allowed.
                if (line.enabled == 0) {
                    continue;
                }
                MonitorManager manager = MonitorManager.getInstance();
                MonitorManager.Monitor tmpTask = TextUtils.isEmpty(line.name) ? null : manager.monitors.get(line.name);
                if (tmpTask == null) {
                    continue;
                }
                int interval = line.interval;
                int count = line.count;
                if (interval <= 0 || count < 0) {
                    continue;
                }
                tasks.add(tmpTask);
                tmpTask.configure(interval, count);
                tmpTask.start();
            }
            // Each run of retryTask gets its own timestamp key, so separate runs count their
            // attempts independently.
            retryCounts.put(timestamp, 0);
            Runnable retryAction = new Runnable() {
                @Override
                public final void run() {
                    try {
                        LogUtils.trace();

                        // getConfig is not null-checked here; if the config is gone by now, the
                        // exception falls into the catch below, which still does the rescheduling.
                        int flags = (SmAntiFraud.options.lightMode ? 1 : 0)
                                | (ConfigManager.getInstance().getConfig().fullCollect ? 2 : 0);

                        MonitorReport.getInstance();
                        Map<String, Object> array = MonitorReport.buildReport(flags, tasks, timestamp);

                        String data = JsonUtils.toJson(array).toString();
                        String payload = ReportManager.getInstance().buildPayload(data, true);

                        String url = SmAntiFraud.options.reportUrl;
                        RequestConfig requestInfo = new RequestConfig();
                        requestInfo.init();
                        if (url.startsWith("https://")) {
                            requestInfo.protocol = 0;
                        } else {
                            requestInfo.protocol = 1;
                        }
                        requestInfo.url = url;
                        new HttpClient().setConfig(requestInfo).post(payload.getBytes("utf-8"), reportCallback);
                    } catch (Exception e) {
                        // The same bookkeeping as after the try block, followed by return so it is
                        // not done twice for one run.
                        Integer stored = retryCounts.get(timestamp);
                        Integer retryCount = stored == null ? 0 : stored.intValue();
                        if (retryCount.intValue() < maxRetries - 1) {
                            for (MonitorManager.Monitor tmpTask : tasks) {
                                tmpTask.beginBatch(timestamp);
                            }
                            retryCounts.put(timestamp, retryCount.intValue() + 1);
                            TaskExecutor.getInstance().schedule(this, 5, false, retryInterval, false);
                        } else {
                            for (MonitorManager.Monitor tmpTask : tasks) {
                                tmpTask.stop();
                            }
                        }
                        return;
                    } catch (Throwable th) {
                        Integer stored = retryCounts.get(timestamp);
                        Integer retryCount = stored == null ? 0 : stored.intValue();
                        if (retryCount.intValue() < maxRetries - 1) {
                            for (MonitorManager.Monitor tmpTask : tasks) {
                                tmpTask.beginBatch(timestamp);
                            }
                            retryCounts.put(timestamp, retryCount.intValue() + 1);
                            TaskExecutor.getInstance().schedule(this, 5, false, retryInterval, false);
                        } else {
                            for (MonitorManager.Monitor tmpTask : tasks) {
                                tmpTask.stop();
                            }
                        }
                        throw th;
                    }

                    // Every run, whether the post went through or not, ends here or in a catch.
                    // With maxRetries 3: run 1 sees 0 < 2 and stores 1, run 2 sees 1 < 2 and
                    // stores 2, run 3 sees 2 < 2 false and stops the monitors, giving three runs.
                    Integer stored = retryCounts.get(timestamp);
                    Integer retryCount = stored == null ? 0 : stored.intValue();
                    if (retryCount.intValue() < maxRetries - 1) {
                        // Each monitor gets beginBatch with this run's timestamp before the next
                        // scheduled run.
                        for (MonitorManager.Monitor tmpTask : tasks) {
                            tmpTask.beginBatch(timestamp);
                        }
                        retryCounts.put(timestamp, retryCount.intValue() + 1);
                        TaskExecutor.getInstance().schedule(this, 5, false, retryInterval, false);
                    } else {
                        for (MonitorManager.Monitor tmpTask : tasks) {
                            tmpTask.stop();
                        }
                    }
                }
            };

            try {
                for (MonitorManager.Monitor tmpTask : tasks) {
                    tmpTask.beginBatch(timestamp);
                }
                // The first run is scheduled the same way as later ones, after beginBatch has been
                // called on each started monitor.
                TaskExecutor.getInstance().schedule(retryAction, 5, false, retryInterval, false);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    };

    /**
     * Reads a string from a nested object of the JSON response; invalid JSON, a missing object or
     * a missing field all return "".
     */
    private static String extractData(String str) {
        try {
            JSONObject obj = new JSONObject(str);

            JSONObject out = obj.getJSONObject(StringUtils.decode("9b9a8b9e9693"));

            String text = out.getString(StringUtils.decode("9b9a89969c9ab69b"));
            if (text == null) {
                throw new IOException();
            }

            return text;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Serializes whatever the collector returns for these flags to JSON text; any exception,
     * including one from the collector, yields "".
     */
    public static String encodeInfo(InfoCollector source, int flags) {
        try {
            return JsonUtils.toJson(source.collect(flags)).toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Holds one report kind: its suppliers are queried on a worker thread at each send, and the
     * results are kept in data and url.
     */
    public static class InfoUploader {
        boolean enabled = false;

        int priority = 0;
        String tag = null;

        private String data = null;
        private String url = null;

        private DataSupplier dataSupplier = null;

        private UrlSupplier urlSupplier = null;

        HttpClient.Callback<?> callback = null;

        /**
         * Does nothing when uploadEnabled is off. The passed flag is handed to WorkerTask
         * unchanged.
         */
        private void sendInternal(boolean z) {
            if (SmAntiFraud.options.uploadEnabled) {
                new WorkerTask(z, priority, false, 0L, false) {
                    @Override
                    public final void run() {
                        try {
                            if (InfoUploader.this.dataSupplier != null) {
                                // A null supplier leaves the value from an earlier send in place;
                                // if none was ever set, the null dereference below is swallowed
                                // and nothing is posted.
                                InfoUploader.this.data = InfoUploader.this.dataSupplier.getPayload();
                            }
                            if (InfoUploader.this.urlSupplier != null) {
                                InfoUploader.this.url = InfoUploader.this.urlSupplier.getUrl();
                            }
                            RequestConfig requestInfo = new RequestConfig();
                            requestInfo.init();
                            if (InfoUploader.this.url.startsWith("https://")) {
                                requestInfo.protocol = 0;
                            } else {
                                requestInfo.protocol = 1;
                            }
                            requestInfo.url = InfoUploader.this.url;
                            new HttpClient().setConfig(requestInfo).post(InfoUploader.this.data.getBytes("utf-8"), InfoUploader.this.callback);
                        } catch (Exception e) {
                        }
                    }
                }.submit();
            }
        }

        public interface DataSupplier {
            String getPayload();
        }

        public interface UrlSupplier {
            String getUrl();
        }

        /**
         * Every uploader starts enabled with priority 1, so send always submits unless uploads are
         * globally disabled.
         */
        InfoUploader(DataSupplier payloadGetter, UrlSupplier urlFetcher, HttpClient.Callback<?> callback, String tag) {
            dataSupplier = payloadGetter;
            urlSupplier = urlFetcher;
            enabled = true;
            priority = 1;
            this.callback = callback;
            this.tag = tag;
        }

        public final void send() {
            sendInternal(enabled);
        }
    }

    /**
     * Private so the only instance is the one made by InstanceHolder.
     */
    private ReportManager() {
    }
}
