/*
 * Central store for cloud config values. init records the application context and modes and
 * enables getInstance; loadFromFile and loadFromNet post FileRunnable or NetRunnable to
 * CmsPullHandlerThread. Both callbacks parse the returned JSON array into configMap, and the
 * network callback also saves the hash and JSON and broadcasts a change. getValue reads a module's
 * entry, parses its result object and caches each value it finds, with one read-write lock
 * guarding configMap and valueCache.
 */
package com.cmcm.cms_cloud_config.pull;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.cmcm.cms_cloud_config.base.BaseLog;
import com.cmcm.cms_cloud_config.base.BaseParamsConfig;
import com.cmcm.cms_cloud_config.bean.ConfigInfo;
import com.cmcm.cms_cloud_config.bean.ResponseInfo;
import com.cmcm.cms_cloud_config.callback.OperateDataResult;
import com.cmcm.cms_cloud_config.util.FileUtil;
import com.cmcm.cms_cloud_config.util.LogUtil;
import com.cmcm.cms_cloud_config.util.NetUtil;
import com.cmcm.cms_cloud_config.util.SpConfig;

import java.util.HashMap;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * CMS入口管理类
 */
public class CmsPullManager {

    /**
     * Stays false until init succeeds with a non-null context; getInstance returns null while it
     * is false.
     */
    private static boolean initialized = false;

    //CMS分装的配置参数
    public BaseParamsConfig params;

    /**
     * Set by FileRunnable.prepare after a receiver is registered, so registration and alarm
     * scheduling happen only once per instance.
     */
    boolean receiverRegistered;
    //本地sp & file  检测
    private FileRunnable fileRunnable = new FileRunnable(appContext, new OperateDataResult() {
        @Override
        public void onResult(ResponseInfo info) {
            if (info == null) {
                return;
            }
            String jsonStr = info.json;
            parseConfigs(jsonStr);
            LogUtil.log("CmsPullManager: handleFileData-> hash = " + info.hash);
        }
    });

    //网络请求
    private NetRunnable netRunnable = new NetRunnable(appContext, new OperateDataResult() {
        @Override
        public void onResult(ResponseInfo info) {
            if (info == null) {
                return;
            }
            String hash = info.hash;
            String jsonStr = info.json;
            parseConfigs(jsonStr);
            //保存文件形式 存储的json
            if (appContext != null) {
                // An empty response skips saving, but the broadcast below still goes out.
                if (params != null && !TextUtils.isEmpty(jsonStr)) {
                    //保存hash
                    params.setServerHash(appContext, hash);
                    //保存json文件
                    saveJson2File(jsonStr, params);
                }
                //数据变化,通知其他模块进程
                if (appContext != null) {
                    notifyOtherProcess();
                }
            }
            LogUtil.log("CmsPullManager: handleNetData-> hash = " + info.hash);
        }
    });


    /**
     * Maps each entry's key field to its entry; getValue looks entries up by module name.
     */
    private HashMap<String, ConfigInfo> configMap;
    /**
     * Maps module, separator and key to the parsed value; filled by getValue and emptied whenever
     * configMap is replaced.
     */
    private HashMap<String, Object> valueCache;
    private ReadWriteLock lock = new ReentrantReadWriteLock();

    /**
     * Before init this returns null, so callers must check for null; the first call after init
     * builds the instance.
     */
    public static CmsPullManager getInstance() {
        if (initialized) {
            return InstanceHolder.INSTANCE;
        }
        return null;
    }

    static Context appContext;

    private static boolean testEnv;
    /**
     * {@code True} not used DataChangeReceiver to communication
     * <br/ >
     * In this case, We need call method loadFromNet() to load data
     */
    static boolean alarmMode;

    /**
     * Can be called again, but testEnv reaches the network task only in the constructor, so a
     * change made after the instance exists is not seen there.
     */
    public static void init(Context context, boolean useInterReceiver, boolean testServic) {
        if (context == null) {
            return;
        }
        appContext = context;
        alarmMode = useInterReceiver;
        testEnv = testServic;
        initialized = true;
    }

    /**
     * Passes the current alarmMode, so calling this before init gives LogUtil false.
     */
    public static void setLogger(BaseLog log){
        if (log != null) {
            LogUtil.setLogConfig(alarmMode, log);
        }
    }

    public final void loadFromFile(BaseParamsConfig params) {
        // The first non-null params is always accepted; after that a new params object is taken
        // only if its fileState is 1, so a second loadConfig with default fields returns here.
        if (fileRunnable == null || params == null || (this.params != null && params.fileState != 1)) {
            LogUtil.log("CmsPullManager: loadDataFromFile-> mFileRunnable = null | params = null");
            return;
        }
        this.params = params;
        fileRunnable.params = this.params;
        CmsPullHandlerThread.post(fileRunnable);
        // Setting netState to 1 permits one following loadFromNet; resetting fileState makes a
        // repeat call with the same object return early.
        this.params.netState = 1;
        this.params.fileState = -1;
        LogUtil.log("CmsPullManager: loadDataFromFile-> hash=" + this.params.getServerHash(appContext));
    }

    public final void loadFromNet() {
        if (netRunnable == null || params == null || appContext == null || !alarmMode || !NetUtil.isNetworkAvailable(appContext)) {
            LogUtil.log("CmsPullManager: loadDataFromNet-> mNetRunnable == null | mParams == null | 非ui进程 | 没网");
            return;
        }
        // Example: loadConfig(P) followed by two loadFromNet calls posts one NetRunnable; the
        // second call stops here because netState was reset to -1.
        if (params.netState != 1) {
            return;
        }
        netRunnable.params = this.params;
        CmsPullHandlerThread.post(this.netRunnable);
        params.netState = -1;
        LogUtil.log("CmsPullManager: loadDataFromNet-> hash=" + this.params.getServerHash(appContext));
    }

    private CmsPullManager() {
        this.netRunnable.testServer = testEnv;
        configMap = new HashMap<>();
        valueCache = new HashMap<>();
    }


    //存储json文件
    private void saveJson2File(String json, BaseParamsConfig params) {
        if (json != null && json.length() > 0 && params != null) {
            //存储json文件
            int hashCode = json.hashCode();
            SpConfig spConfig = new SpConfig(appContext);
            String jsonHash = "" + hashCode;
            spConfig.putString(params.getUserId() + "$$json_hash_key_file", jsonHash);
            params.fileHash = jsonHash;
            boolean fileStatus = FileUtil.writeStringToFile(json, FileUtil.getCmsConfigFilePath(appContext, params.getUserId()));
            LogUtil.log("CmsPullManager: saveJson2File-> fileStatus = " + fileStatus);
        }
    }


    private void notifyOtherProcess() {
        if (appContext == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction("com.cms.loudconfig.DataChangeReceiver.datachange");
        Bundle bundle = new Bundle();
        bundle.setClassLoader(BaseParamsConfig.class.getClassLoader());
        bundle.putParcelable("data_change_params", params);
        intent.putExtra("data_change_params", bundle);
        appContext.sendBroadcast(intent);
        LogUtil.log("CmsPullManager: notifyOtherProcess-> ");
    }


    /**
     * Entries are keyed by "key". With a duplicate key the later entry wins. A null or non-object
     * entry is skipped; an empty array, or one with no object entry, leaves the current maps unchanged.
     */
    private void parseConfigs(String json) {
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            // Input that is not a JSON array throws here and is only logged, so the maps stay as
            // they were.
            JSONArray arr = new JSONArray(json);
            if (arr.length() > 0) {
                HashMap<String,ConfigInfo> tempMap = new HashMap<>();
                for (int index = 0; index < arr.length(); index++) {
                    JSONObject object = arr.optJSONObject(index);
                    if (object == null) {
                        continue;
                    }
                    ConfigInfo info = new ConfigInfo();
                    info.key = object.optString("key");
                    info.result = object.optString("res");
                    info.status = object.optInt("status");
                    tempMap.put(info.key , info);
                }
                if(valueCache == null || configMap == null){
                    return;
                }
                // Cache and map are replaced together under the write lock, so getValue cannot
                // return a value cached from the previous configs.
                lock.writeLock().lock();
                if(tempMap.size() > 0){
                    valueCache.clear();
                    configMap.clear();
                    configMap.putAll(tempMap);
                }
                lock.writeLock().unlock();
            }
        } catch (JSONException e) {
            LogUtil.log("CmsPullManager: jsonToMap-> JSONException = " + e.getMessage());
            e.printStackTrace();
        }
    }


    //提供外界使用
    public final <T> Object getValue(String module, String key,
        T defaultValue) {
        // The read lock is taken before any check, so every return path below releases it first.
        lock.readLock().lock();
        if (TextUtils.isEmpty(module) || TextUtils.isEmpty(key)) {
            lock.readLock().unlock();
            return defaultValue;
        }
        //首先从cache中获取
        String cacheKey = module + "^6^!^6^" + key;
        // Example: an entry with key "live", status 1 and result {"max":5} makes getValue("live",
        // "max", 0) return 5 and cache it under "live^6^!^6^max"; later calls return the cached
        // object.
        if (valueCache != null) {
            Object result = valueCache.get(cacheKey);
            if (result != null) {
                lock.readLock().unlock();
                return result;
            }
        }

        ConfigInfo info = null;
        if (configMap != null && !TextUtils.isEmpty(module)) {
            info = configMap.get(module);
        }
        if (info == null) {
            lock.readLock().unlock();
            return defaultValue;
        }
        if (info.status != 1) {
            lock.readLock().unlock();
            return defaultValue;
        }
        String strJson = info.result;
        if (TextUtils.isEmpty(strJson)) {
            lock.readLock().unlock();
            return defaultValue;
        }
        try {
            JSONObject object = new JSONObject(strJson);
            // A key missing from the object is not cached, so each such call parses the result
            // again; the cast to T is unchecked, so the returned object keeps the type that
            // org.json gave it.
            Object option = object.opt(key);
            if (option != null) {
                if (valueCache != null) {
                    valueCache.put(cacheKey, option);
                }
                defaultValue = (T) option;
            }
            lock.readLock().unlock();
            return defaultValue;
        } catch (Exception e) {
            e.printStackTrace();
            lock.readLock().unlock();
            LogUtil.log("CmsPullManager: getValue-> Exception；section = " + module + "；key = " + key+";"+e.getMessage());
            return defaultValue;
        }
    }

    static final class InstanceHolder {
        /**
         * The holder defers construction until getInstance first reads INSTANCE, which happens
         * only after init; the fileRunnable and netRunnable initializers read the static
         * appContext at that moment and keep it.
         */
        private static CmsPullManager INSTANCE = new CmsPullManager();
    }

    /**
     * 启动定时拉取服务
     */
    static void scheduleAlarm() {
        // Sets a repeating RTC alarm every 10800000 ms, or three hours, first firing three hours
        // from now, which broadcasts the action that CheckTaskReceiver listens for. Request code 0
        // with FLAG_UPDATE_CURRENT makes a repeated schedule reuse the same PendingIntent.
        Intent intent = new Intent();
        intent.setAction("ss_delay_task_action");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(appContext, 0, intent,
            PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarm;
        try {
            alarm = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
            alarm.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + 10800000L,
                10800000L, pendingIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
