/*
 * Reads two message-timing intervals from the cloud config group "message_ interval" on every
 * call, with defaults 3 and 10; the code gives no unit.
 */
package com.cmcm.util;

import com.cmcm.cms_cloud_config.CloudConfigExtra;

public class SensitiveWordsUtil {

    public static int getRepeatIntervalTime() {// 两次消息检测的时间间隔
        int intervalTime = CloudConfigExtra.getInt("message_ interval", "repeat_interval_time", 3);
        return intervalTime;
    }

    public static int getSameIntervalTime() {// 两次相同消息的时间间隔
        int intervalTime = CloudConfigExtra.getInt("message_ interval", "same_interval_time", 10);
        return intervalTime;
    }

}
