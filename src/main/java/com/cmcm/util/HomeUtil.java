package com.cmcm.util;

import com.cm.common.runtime.ApplicationDelegate;
import com.cm.crash.ServiceConfigManager;
import com.cmcm.user.account.AccountInfo;

/**
 * The new followers of the user since the home page last looked.
 */
public class HomeUtil {
    private static final String KEY_FOLLOWER_COUNT = "home_follower_count_";

    /** The followers gained since the last call for this user (0 the first time), and remembers the count. */
    public static int getNewFollowerDelta(AccountInfo info) {
        if (info == null) {
            return 0;
        }
        ServiceConfigManager config = ServiceConfigManager.getInstance(ApplicationDelegate.getContext());
        String key = KEY_FOLLOWER_COUNT + info.userId;
        int last = config.getInt(key, -1);
        config.saveInt(key, info.followerCount);
        return last < 0 ? 0 : Math.max(0, info.followerCount - last);
    }
}
