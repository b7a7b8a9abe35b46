/*
 * Forwards messages to an injected BaseLog under the tag cms_cloud_log, only when a logger has
 * been set and logging is switched on through setLogConfig.
 */
package com.cmcm.cms_cloud_config.util;

import com.cmcm.cms_cloud_config.base.BaseLog;

public class LogUtil {
    private static BaseLog baseLog;
    private static boolean isOpenLog;

    public static void setLogConfig(boolean isOpen, BaseLog log){
        baseLog = log;
        isOpenLog = isOpen;
    }
    public static void log(String msg){
        if(baseLog != null && isOpenLog){
            baseLog.log("cms_cloud_log", msg);
        }
    }
}
