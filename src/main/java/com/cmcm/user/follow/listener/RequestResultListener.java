package com.cmcm.user.follow.listener;

import com.cmcm.user.follow.bean.FollowData;

/*
 * data request result callback
 */
public interface RequestResultListener {

    /*
     * on request result
     */
    void onResult(boolean status, FollowData data, boolean isChanged);
}
