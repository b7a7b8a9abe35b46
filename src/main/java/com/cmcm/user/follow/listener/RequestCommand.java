/*
 * Contract for one follow-page request: execute reports through the listener, createData converts
 * a status code and payload.
 */
package com.cmcm.user.follow.listener;

import android.os.Handler;

import com.cmcm.user.follow.bean.FollowData;

public interface RequestCommand {

    void execute(String sessionId, Handler handler,
            RequestResultListener listener);

    FollowData createData(int statusCode, Object o);
}
