/*
 * Funnels report items through one asynchronous consumer queue, then routes each to a KInfocClient
 * method by its type. Callers enqueue with report(), and the queue's callback, set up once in the
 * private constructor, drops null items and items that arrive while KInfocClient.loadModuleSync()
 * returns false. Types 1 and 4 carry a KeyValuePair, type 3 a ServiceActiveData, and type 2 an
 * ActivityReportStartInfo that becomes a table name and value. The only shared mutable state here
 * is the last launcher-active time kept in InfocCommonBase.
 */
package com.cm.kinfoc;

import android.os.Bundle;
import android.text.TextUtils;

import com.cm.kinfoc.base.AsyncConsumerTask;
import com.cm.kinfoc.base.InfocCommonBase;
import com.cm.kinfoc.base.InfocServerControllerBase;

import java.util.ArrayList;
import java.util.Set;

/**
 * 协助类：将报表数据交给异步消费模块，
 * 由异步消费模块回调后分发给KInfocClient上报
 */
public class KInfocClientAssist {
    
    /**
     * Non-static inner class, so it must be created from an outer instance, as in assist.new
     * KeyValuePair(); dispatch casts type 1 and 4 payloads to it.
     */
    final class KeyValuePair{
        public String key   = null;
        public String value = null;
    }

    //单例
    private static volatile KInfocClientAssist mInstance  = null;
    
    //数据消费
    private AsyncConsumerTask<IRData.InfocDataItemBase> mConsumerTask = null;
    
    /**
     * Double-checked locking: the volatile field and the second null test inside the lock mean
     * only one instance is built even when several threads race here first.
     */
    public static KInfocClientAssist getInstance(){
        if(null == mInstance){
            synchronized(KInfocClientAssist.class){
                if(null == mInstance){
                    mInstance = new KInfocClientAssist();
                }
            }
        }
        return mInstance;
    }
    
    private KInfocClientAssist(){
        KInfocClient.loadModuleAsync(); 
        final ReportDispatcher dispatcher = new ReportDispatcher();
        AsyncConsumerTask.Builder<IRData.InfocDataItemBase> builder = new AsyncConsumerTask.Builder<IRData.InfocDataItemBase>();
        builder.setWaitTime(17000);
        builder.callback = new AsyncConsumerTask.ConsumerCallback() {
            @Override
            public void consume(Object object) {
                IRData.InfocDataItemBase item = (IRData.InfocDataItemBase) object;
                if (item != null) {
                    // Items dequeued while the module fails to load are discarded, not requeued.
                    if (KInfocClient.loadModuleSync()) {
                        KInfocClient client = KInfocClient.getInstance();
                        if (dispatcher != null) {
                            ReportDispatcher.dispatch(client, item);
                        }
                    }
                }
            }
        };
        mConsumerTask = builder.build();
    }
    
    static final class ReportDispatcher implements IRData{
        
        private ReportDispatcher(){
        }
        
        public static void dispatch(KInfocClient client, IRData.InfocDataItemBase item){
            if (client == null) {
                return;
            }
            
            if (item == null) {
                return;
            }

            // Types other than 1, 2, 3 and 4 are ignored, as is a null payload of any type.
            switch (item.type) {
            case 3: {
                if (item.data != null) {
                    client.reportService((ServiceActiveData) item.data);
                }
                break;
            }
            case 1: {
                if (item.data != null) { 
                    KeyValuePair data = (KeyValuePair) item.data;
                    String key = data.key;
                    String value = data.value;
                    // Only the value is checked, so a null key is passed on; type 4 below differs
                    // only in passing true as the last argument.
                    if (client.context == null || value == null) {
                        return;
                    }
                    client.saveOrReport(key, value, false);
                }
                break;
            }
            case 4: {
                if (item.data != null) {
                    KeyValuePair data = (KeyValuePair) item.data;
                    String key = data.key;
                    String value = data.value;
                    if (client.context == null || value == null) {
                        return;
                    }
                    client.saveOrReport(key, value, true);
                }
                break;
            }
            case 2: {
                if (item.data != null) {
                    ActivityReportStartInfo startInfo = (ActivityReportStartInfo)item.data;
                    reportStartInfo(client, startInfo);
                }
                break;
            }
            }
        }
        
        private static void reportStartInfo(KInfocClient client, ActivityReportStartInfo startInfo) {
            if (startInfo == null) {
                return;
            }
            
            if (InfocServerControllerBase.getInstance() == null) {
                return;
            }
            
            boolean isActivityReport = canReportActivity(startInfo);
            if (!isActivityReport) {
                return;
            }
            
            // Any non-null activity, whatever its class, selects launcher_active, and its params
            // are then unused in favor of the screen description.
            String tableName = null;
            if (startInfo.activity != null) {
                tableName = "launcher_active";
            }
            if (tableName == null) {
                tableName = startInfo.tableName;
                if (tableName == null) {
                    return;
                }
            }

            String startValue = null;
            if (startInfo.params != null) {
                startValue = getKeyValueFromHash(startInfo.params);
            }
            
            if (tableName.equals("launcher_active")) {
                StringBuffer sb = new StringBuffer("");
                sb.append(createActivityActiveValue());
                client.saveOrReport(tableName, sb.toString(), true);
                return;
            }
            
            // With null or empty params the table is still saved, with an empty value.
            String value = "";
            if (!TextUtils.isEmpty(startValue)) {
                value = startValue;
            }

            client.saveOrReport(tableName, value, true);
        }

        /**
         * Returns false when there is neither an activity nor a table name, or when the activity
         * class has no canonical name, as with anonymous or local classes; other activity classes
         * pass.
         */
        private static boolean canReportActivity(ActivityReportStartInfo startInfo) {
            boolean isActivityReport = true;
            if (startInfo.activity == null) {
                if (TextUtils.isEmpty(startInfo.tableName)) {
                    isActivityReport = false;
                }
            } else {
                String activity = startInfo.activity.getClass().getCanonicalName();
                if (activity != null) {
                    if(activity.equals("com.ksmobile.launcher.Launcher")){
                        // 桌面活跃最多每6小时上报一次
                        long last = InfocCommonBase.getInstance().getLastLauncherActiveTime();
                        long now = System.currentTimeMillis();
                        // The window is 6*60*60*1000 = 21,600,000 ms; a send one hour ago gives
                        // now - last = 3,600,000, so this one is refused. A stored 0 means never
                        // sent, and the time is stored only when allowed, so refusals do not
                        // extend the window.
                        if (0 == last || now - last >= 6 * 60 * 60 * 1000) {
                            InfocCommonBase.getInstance().setLastLauncherActiveTime(now);
                        } else {
                            isActivityReport = false;
                        }
                    }
                } else {
                    isActivityReport = false;
                }
            }
            return isActivityReport;
        }

        /**
         * Joins entries as key=value with &, e.g. {a=1, b=x} gives "a=1&b=x" in keySet order; a
         * null value shows as "null", and a null or empty Bundle yields null.
         */
        private static String getKeyValueFromHash(Bundle bundle) {
            String value = null;
            if (bundle != null && !bundle.isEmpty()) {
                Set<String> keys = bundle.keySet();
                if (keys != null && !keys.isEmpty()) {
                    ArrayList<String> kvRetList = new ArrayList<String>(keys.size());
                    for (String key : keys) {
                        kvRetList.add(key + "=" + bundle.get(key));
                    }
                    value = TextUtils.join("&", kvRetList);
                }
            }
            return value;
        }

        /**
         * Yields e.g. "vga=1080x1920&dpi=480" for a 1080 by 1920 screen at dpi 480; a dpi string
         * over 20 characters keeps its first 19.
         */
        private static String createActivityActiveValue() {
            StringBuffer sb = new StringBuffer("");
            String dpi = String.valueOf(InfocCommonBase.getInstance().getDpi());
            if (dpi.length() > 20) {
                dpi = dpi.substring(0, 19);
            }
            sb.append("vga=" + InfocCommonBase.getInstance().getScreenWidth() + "x" + InfocCommonBase.getInstance().getScreenHeight());
            sb.append("&dpi=" + dpi);
            return sb.toString();
        }
    }
    
    /**
     * 将数据交给异步消费模块
     */
    public final void report(IRData.InfocDataItemBase item){
        // Only enqueues; dispatch happens later in the consumer callback, so a dropped item is
        // never reported back to the caller.
        mConsumerTask.add(item);
    }
}
