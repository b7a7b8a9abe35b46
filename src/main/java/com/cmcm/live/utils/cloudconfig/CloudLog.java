/*
 * Passes each tag and message from the cloud-config logging interface to LogHelper's debug log.
 */
package com.cmcm.live.utils.cloudconfig;

import com.cmcm.cms_cloud_config.base.BaseLog;
import com.ralviria.recordlib.service.util.LogHelper;

public class CloudLog implements BaseLog {
    @Override
    public final void log(String tag, String msg) {
        LogHelper.d(tag, msg);
    }
}
