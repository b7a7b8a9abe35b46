package com.cmcm.util;

import com.cmcm.cms_cloud_config.CloudConfigExtra;

/**
 * Whether the broadcaster's live data page is offered (cloud switch).
 */
public class LiveDataUtil {

    public static boolean isEnabled() {
        return CloudConfigExtra.getInt("live_data", "switch", 0) == 1;
    }

}
