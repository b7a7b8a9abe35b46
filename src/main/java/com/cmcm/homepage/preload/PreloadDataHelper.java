/*
 * Caches preloaded responses by data-type key and starts the matching network request for each key
 * already in preloadInfos. Callers fill the map and set sessionTag before calling
 * startPreloadRequests. Each response goes through a callback into storeResult, which marks the
 * entry done. Consumers call takeInfo: a finished entry is removed and returned, while a pending
 * one is returned in place so a listener can be attached to it. takeInfo and storeResult both lock
 * on this instance while they use the map.
 */
package com.cmcm.homepage.preload;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cmcm.dynamic.presenter.FeedPresenter;
import com.cmcm.user.NewVideoMessage;
import com.cmcm.user.World.bean.QueryWorldListMsg;
import com.cmcm.user.follow.message.FollowBatchMessage;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 数据预拉取辅助类，封装若干个预拉取请求
 */
public class PreloadDataHelper {

    /**
     * 缓存预拉取的数据
     */
    public HashMap<String, PreloadInfo> preloadInfos = new HashMap<String, PreloadInfo>();


    /**
     * 缓存数据创建时刻,2分钟缓存时长
     */
    public long createTime = System.currentTimeMillis();
    /**
     * request的tag
     */
    public String sessionTag;

    /**
     * 缓存数据是否失效
     */
    public final boolean isExpired() {
        // Age is counted from object creation, not from when requests were sent: 2 * 60 * 1000 =
        // 120000 ms, so a helper created at t=0 reports expired from t=120001 ms on.
        return System.currentTimeMillis() - createTime > 2 * 60 * 1000;
    }

    /**
     * 获取请求数据，已得到回包的数据会被移出缓存
     */
    public final PreloadInfo takeInfo(String dataType) {
        // Shares this lock with storeResult, so a response cannot be stored between the state
        // check and the remove.
        synchronized (this) {
            PreloadInfo preloadInfo = preloadInfos.get(dataType);

            if (preloadInfo != null) {
                // A finished entry is handed out once; a second takeInfo for the same key then
                // returns null.
                if (preloadInfo.isResponded()) {
                    return preloadInfos.remove(dataType);
                }
                //请求已经发出，但没有结果
                if (preloadInfo.isRequested()) {
                    // A pending entry stays in the map; setting its listener lets storeResult
                    // deliver the response as soon as it arrives.
                    return preloadInfo;
                }
            }
            // Also the result for unknown keys and for entries still in STATE_NONE.
            return null;
        }
    }

    /**
     * 发起预拉取请求
     */
    public final void startPreloadRequests() {
        // Visits every key put in the map beforehand; the four keys below each start one request
        // tagged with sessionTag.
        Iterator iter = preloadInfos.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            Object key = entry.getKey();
            PreloadInfo info = (PreloadInfo) entry.getValue();
            // Set before the request is sent, so takeInfo treats the entry as pending from here
            // on.
            info.state = PreloadInfo.STATE_REQUEST;
            switch ((String) key) {
                case "8":
                    FollowBatchMessage ftagMsg = new FollowBatchMessage
                            (new AsyncActionCallback() {

                                @Override
                                public void onResult(int errCode, Object obj) {
                                    onFollowResult(errCode, obj);
                                }
                            });
                    ftagMsg.setSessionTag(sessionTag);
                    HttpManager.getInstance().send(ftagMsg);
                    break;
                case "3":
                    FeedPresenter.getInstance().loadFollowFeed(1, sessionTag, new AsyncActionCallback() {
                        @Override
                        public void onResult(int errCode, Object obj) {
                            onFeedResult(errCode, obj);
                        }
                    });
                    break;
                case "6":
                    NewVideoMessage message = new NewVideoMessage(true,
                            1, 30, "1",
                            new AsyncActionCallback() {
                                @Override
                                public void onResult(int errCode, Object obj) {
                                    onNewVideoResult(errCode, obj);
                                }
                            });
                    message.setSessionTag(sessionTag);
                    HttpManager.getInstance().send(message);
                    break;
                case "7":
                    QueryWorldListMsg queryWorldListMsg = new QueryWorldListMsg(1,
                            new AsyncActionCallback() {
                                @Override
                                public void onResult(int errCode, Object obj) {
                                    onWorldListResult(errCode, obj);
                                }
                            });
                    queryWorldListMsg.setSessionTag(sessionTag);
                    HttpManager.getInstance().send(queryWorldListMsg);
                    break;
            }
        }
    }


    private void onFeedResult(int errCode, Object obj) {
        storeResult(errCode, obj, "3");
    }

    private void onFollowResult(int errCode, Object obj) {
        storeResult(errCode, obj, "8");
    }

    private void onNewVideoResult(int errCode, Object obj) {
        storeResult(errCode, obj, "6");
    }

    private void onWorldListResult(int errCode, Object obj) {
        storeResult(errCode, obj, "7");
    }

    /**
     * Shared by all four callbacks: records the code and payload and marks the entry done. The
     * entry is then kept for takeInfo, or, if a listener is attached, removed and delivered at
     * once.
     */
    private void storeResult(int errCode, Object obj, String dataType) {
        synchronized (this) {
            PreloadInfo info = preloadInfos.get(dataType);

            // If the key has no entry, a fresh one is created and cached so a later takeInfo still
            // gets the result.
            if (info == null) {
                info = new PreloadInfo();
            }
            info.code = errCode;
            info.data = obj;
            info.state = PreloadInfo.STATE_DONE;
            preloadInfos.put(dataType, info);

            //收到预拉取数据后立刻通知listener
            if (info.listener != null) {
                // Removed before notifying, so a later takeInfo returns null. The listener runs
                // while this lock is held.
                PreloadInfo temp = preloadInfos.remove(dataType);
                info.listener.onRequestComplete(temp);
            }
        }
    }
}
