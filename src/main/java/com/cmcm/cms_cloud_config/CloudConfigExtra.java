package com.cmcm.cms_cloud_config;

import android.content.Context;

import com.cmcm.cms_cloud_config.base.BaseLog;
import com.cmcm.cms_cloud_config.base.BaseParamsConfig;
import com.cmcm.cms_cloud_config.pull.CmsPullManager;
import com.cmcm.cms_cloud_config.util.JSON;

/**
 * 对外提供CMS结构的使用接口
 *
 * @attention 这个类包括CMSConfig的使用方法全面公开
 */
public class CloudConfigExtra {

    /**
     * 接管cmsconfig中的日志输出
     * @param log 日志接口
     */
    public static void setLog(BaseLog log){
        // The logger lives in static state, so this works before init and applies process-wide.
        CmsPullManager.setLogger(log);
    }

    /**
     * 初始化CMSconfig
     * @param context       Context   application context
     * @param useRegister   boolean 使用 DataChangeReceiver 通知进程
     *                                or
     *                              使用 CheckTaskReceiver 通知进程
     *                                  true:使用 CheckTaskReceiver
     *                                  false:使用 DataChangeReceiver
     * @param netTestEnv    boolean 使用线上/测试环境
     *                                  true:测试环境
     *                                  false:正常线上环境
     */
    public static void init(Context context , boolean useRegister , boolean netTestEnv){
        // A null context makes init a no-op, and getInstance then keeps returning null.
        if(context == null){
            return;
        }
        CmsPullManager.init(context.getApplicationContext() , useRegister , netTestEnv);
    }

    /**
     * 1\告诉CMSConfig请求参数。
     * 2\初始化无网状态下数据。
     * 3\激活在线状态下的数据更新。
     */
    public static void loadConfig(BaseParamsConfig params){
        // Throws NullPointerException if init has not succeeded, because getInstance returns null
        // until then.
        CmsPullManager.getInstance().loadFromFile(params);
    }

    /**
     * 不使用 BroadcastReceiver 通信。就需要业务线手动触发 在线更新。
     */
    public static void loadFromNet(){
        // Same precondition as loadConfig. It also returns early unless init was called with
        // useRegister true, a config was loaded, and the network is up.
        CmsPullManager.getInstance().loadFromNet();
    }

    /**
     * 主动拉去字符串类型的值
     *
     * @param module       开关的模块名称
     * @param key          模块下的key
     */
    public static String getString(String module, String key, String defaultValue) {
        // A null manager means init never ran, so every getter falls back to its default.
        CmsPullManager manager = CmsPullManager.getInstance();
        String valueNew = defaultValue;
        if (manager != null) {
            Object o = manager.getValue(module, key, defaultValue);
            valueNew = JSON.getString(o, defaultValue);
        }
        return valueNew;
    }

    /**
     * 主动拉去int类型的值
     *
     * @param module       开关的模块名称
     * @param key          模块下的key
     */
    public static int getInt(String module , String key  , int defaultValue){
        CmsPullManager manager = CmsPullManager.getInstance();
        int valueNew = defaultValue;
        if (manager != null) {
            Object o = manager.getValue(module, key, defaultValue);
            valueNew = JSON.getInt(o, defaultValue);
        }
        return valueNew;
    }


    /**
     * 主动拉去long类型的值
     *
     * @param module       开关的模块名称
     * @param key          模块下的key
     */
    public static long getLong(String module , String key ) {
        CmsPullManager manager = CmsPullManager.getInstance();
        // This getter has no default parameter. 50000L is returned when the manager is missing and
        // is passed as the fallback for a missing key, though the final value comes from
        // JSON.getLong.
        long valueNew = 50000L;
        if (manager != null) {
            Object o = manager.getValue(module, key, valueNew);
            valueNew = JSON.getLong(o);
        }
        return valueNew;

    }

    /**
     * 主动拉去double类型的值
     *
     * @param module       开关的模块名称
     * @param key          模块下的key
     */
    public static double getDouble(String module , String key  , double defaultValue) {
        CmsPullManager manager = CmsPullManager.getInstance();
        double valueNew = defaultValue;
        if (manager != null) {
            Object o = manager.getValue(module, key, defaultValue);
            valueNew = JSON.getDouble(o, defaultValue);
        }
        return valueNew;
    }

    /**
     * 主动拉去boolean类型的值
     *
     * @param module       开关的模块名称
     * @param key          模块下的key
     */
    public static boolean getBoolean(String module , String key  , boolean defaultValue) {
        CmsPullManager manager = CmsPullManager.getInstance();
        boolean valueNew = defaultValue;
        if (manager != null) {
            Object o = manager.getValue(module, key, defaultValue);
            valueNew = JSON.getBoolean(o, defaultValue);
        }
        return valueNew;
    }

}
