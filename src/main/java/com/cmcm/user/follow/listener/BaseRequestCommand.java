/*
 * Lets request commands reuse preloaded homepage data instead of issuing their own request.
 * tryLoadPreloaded takes the preloaded entry for a type. A finished response is posted to the
 * handler at once, and a request still in flight gets a listener that posts the result when it
 * arrives. In both cases the subclass's createData turns code and data into FollowData, reported
 * with success and isChanged both true.
 */
package com.cmcm.user.follow.listener;

import android.os.Handler;

import com.cmcm.homepage.preload.PreloadInfo;
import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.user.follow.bean.FollowData;

public abstract class BaseRequestCommand implements RequestCommand {

    protected final boolean tryLoadPreloaded(String type, Handler handler,
            RequestResultListener listener) {
        PreloadInfo info = HomePageDataMgr.getInstance().getPreloadDataHelper().takeInfo(type);
        if (info != null) {
            if (info.isResponded()) {
                if (handler != null) {
                    handler.post(() -> notifyResult(true, info, listener));
                }
                // True is returned even with a null handler, in which case no result is delivered;
                // false tells the caller to run its own request.
                return true;
            }
            if (info.isRequested()) {
                info.listener = (data) -> postResult(handler, true, listener, data);
                return true;
            }
        }
        return false;
    }

    private void notifyResult(boolean success, PreloadInfo info, RequestResultListener listener) {
        FollowData result = createData(info.code, info.data);
        if (listener != null) {
            listener.onResult(success, result, true);
        }
    }

    private void postResult(Handler handler, boolean success, RequestResultListener listener,
            PreloadInfo data) {
        if (data != null && handler != null) {
            handler.post(() -> deliverResult(success, data, listener));
        }
    }

    private void deliverResult(boolean success, PreloadInfo data, RequestResultListener listener) {
        FollowData result = createData(data.code, data.data);
        if (listener != null) {
            listener.onResult(success, result, true);
        }
    }
}
