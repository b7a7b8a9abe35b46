/*
 * Reads the plan value under pklivesupport from cloud config, defaulting to 1; only a value of 2
 * counts as the support plan.
 */
package com.cmcm.game.pkgame;

import com.cmcm.cms_cloud_config.CloudConfigExtra;

public class PkSupportUtils {

    public static boolean isNotSupportPlan() {
        return !isSupportPlan();
    }

    public static boolean isSupportPlan() {
        Integer.valueOf(2);
        int defaultPlan = 1;
        int value = CloudConfigExtra.getInt("pklivesupport", "plan", defaultPlan);

        return value == 2;
    }

}
