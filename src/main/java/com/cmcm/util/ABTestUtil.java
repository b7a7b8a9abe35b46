package com.cmcm.util;

import com.cmcm.cms_cloud_config.CloudConfigExtra;

/**
 * Whether the current user is in the test group of the sign-up A/B test (cloud switch).
 */
public class ABTestUtil {

    public static boolean isTestEnabled() {
        return CloudConfigExtra.getInt("abtest", "fill_info", 0) == 1;
    }
}
