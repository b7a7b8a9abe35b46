/*
 * Fetches show/hide configuration for a live room's icons from the server, merges it into
 * per-instance maps and hands it to a LiveDataCallBack. Each request goes out as a
 * LiveDataMessage, and its outcome is posted to a main-looper Handler, so merging and callbacks
 * run on the main thread. A failed request can be retried up to four times with growing delays
 * before the callback hears of the failure. The constructor registers the instance with EventBus,
 * and release must be called to unregister it and drop pending messages.
 */
package com.torrovex.cmvideo.chat.manager;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.torrovex.cmvideo.chat.msgcontent.UserRefreshSwitchMsgContent;
import com.torrovex.cmvideo.chat.util.LiveCommonReport;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 动态配置、切换显示管理类、服务端接口拉取与加工
 */
public class LiveDataManager {
    private String videoId = "";
    private String hostId = "";
    private boolean isLiver = false;
    private LiveDataCallBack callback;
    private List<String> keys;
    private List<Integer> typeIds;
    /**
     * Indexed by the attempt that just failed. After attempts 0 to 3 fail, the next try waits 1,
     * 2, 4 and then 8 seconds. A failure on attempt 4 is final.
     */
    private static final int[] RETRY_DELAYS = {1000, 2000, 4000, 8000};
    /**
     * These maps accumulate across responses. Each result overwrites the keys it names and keeps
     * the keys it does not mention.
     */
    private HashMap<String, JSONObject> jsonByName = new HashMap<>();
    private HashMap<Integer, JSONObject> jsonById = new HashMap<>();
    /**
     * Static, so these caches are shared by every instance in the process and survive release.
     */
    private static HashMap<String, Boolean> showCacheByName = new HashMap<>();
    private static HashMap<Integer, Boolean> showCacheById = new HashMap<>();

    /**
     * Message codes: what 1 carries a LiveDataBean with the request source in arg1. What 2 reports
     * a final failure, with arg1 set to 1 if retries were enabled. What 3 is a scheduled retry,
     * with the failed attempt in arg1, the source in arg2 and the item list in obj.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public final void handleMessage(Message message) {
            super.handleMessage(message);
            int what = message.what;
            if (what != 1) {
                if (what != 2) {
                    if (what == 3 && (message.obj instanceof List)) {
                        // arg1 holds the attempt that failed, so the retry runs as the next
                        // attempt. A retry always keeps needRetry true.
                        int attempt = message.arg1 + 1;
                        int source = message.arg2;
                        @SuppressWarnings("unchecked")
                        List<Object> items = (List) message.obj;
                        requestWithRetry(items, true, source, attempt);
                    }
                } else if (callback != null) {
                    boolean retried = false;
                    if (message.arg1 == 1) {
                        retried = true;
                    }
                    // The flag is true when this request had retries enabled. This branch runs
                    // only after a failure.
                    callback.onStateChanged(retried);
                }
            } else if (message.obj instanceof LiveDataBean) {
                int source = message.arg1;
                LiveDataBean dataBean = (LiveDataBean) message.obj;
                for (Map.Entry<String, JSONObject> entry : dataBean.dataByName.entrySet()) {
                    jsonByName.put(entry.getKey(), entry.getValue());
                }
                // The callback gets copies of the merged map, so it sees every key loaded so far,
                // and changes to the map it receives do not alter the manager's state. Merging
                // still happens when no callback is set.
                HashMap<String, JSONObject> dataMap = new HashMap<>(jsonByName);
                if (callback != null) {
                    callback.onDataLoaded(dataMap, source);
                }
                for (Map.Entry<Integer, JSONObject> entry : dataBean.dataById.entrySet()) {
                    jsonById.put(entry.getKey(), entry.getValue());
                }
                HashMap<Integer, JSONObject> dataMapById = new HashMap<>(jsonById);
                if (callback != null) {
                    callback.onIdDataLoaded(dataMapById);
                }
            }
        }
    };

    public LiveDataManager(String vid, boolean isLiver, String hostId, LiveDataCallBack callback) {
        this.videoId = vid;
        this.isLiver = isLiver;
        this.hostId = hostId;
        this.callback = callback;
        // Fixed at construction and used as the whitelist for loadItems. Later changes to the
        // activity configuration are not reflected here.
        this.keys = LiveDataListConfig.getItemKeys(isLiver, vid);
        this.typeIds = LiveDataListConfig.getTypeIds(vid, isLiver, hostId);
        EventBus.getDefault().register(this);
    }

    /**
     * 指定拉取数据key
     */
    public final void loadItems(List<Object> items) {
        // Drops any item that is not whitelisted or that is neither a String nor an Integer. Sends
        // with source 0 and no retry. If nothing passes the filter, no request is made.
        List<Object> params = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            Object item = items.get(i);
            if (item instanceof String && keys.contains(item)) {
                params.add(item);
            } else if (item instanceof Integer && typeIds.contains(item)) {
                params.add(item);
            }
        }
        requestItems(params, 0, false);
    }

    /**
     * 拉默认数据
     */
    private void loadDefaultItems() {
        // Requests only the string keys, with source 1, so id-based data is not refreshed.
        List<Object> items = new ArrayList<>();
        items.addAll(LiveDataListConfig.getItemKeys(isLiver, videoId));
        requestItems(items, 1, false);
    }

    /**
     * 刷新所有数据
     */
    public final void refresh(boolean needRetry,int source) {
        // Requests every key and id for the current room, using the caller's source and retry
        // choice.
        List<Object> items = LiveDataListConfig.getItems(isLiver, videoId, hostId);
        requestItems(items, source, needRetry);
    }

    /**
     * 某些广播消息里刷新数据
     */
    public void onEventMainThread(UserRefreshSwitchMsgContent msgContent) {
        //msg 数据上报
        LiveCommonReport.reportMessage(msgContent);


        // Every branch uses source 1 and no retry. "all" refreshes everything, and "activity"
        // fetches only the type ids. "liver" and "user" reload the default keys only when the role
        // matches. Any other type is only reported.
        if (TextUtils.equals(msgContent.getType(), "all")) {
            refresh(false, 1);
        } else if (TextUtils.equals(msgContent.getType(), "activity")) {//刷活动数据
            List<Object> items = new ArrayList<>();
            items.addAll(LiveDataListConfig.getTypeIds(videoId, isLiver, hostId));
            requestItems(items, 1, false);
        } else if (TextUtils.equals(msgContent.getType(), "liver") && isLiver) {
            loadDefaultItems();
        } else if (TextUtils.equals(msgContent.getType(), "user") && !isLiver) {
            loadDefaultItems();
        }
    }


    /**********************************拉数据、缓存***********************************************/

    /**
     * 释放资源
     */
    public final void release() {
        // Removing all messages cancels pending retries and undelivered results. Clearing the
        // callback stops any further notifications.
        handler.removeCallbacksAndMessages(null);
        this.callback = null;
        EventBus.getDefault().unregister(this);
    }

    private void requestItems(List<Object> items, int source, boolean needRetry) {
        // A null or empty list sends nothing and produces no callback at all.
        if (items != null && !items.isEmpty()) {
            requestWithRetry(items, needRetry, source, 0);
        }
    }

    private void requestWithRetry(final List<Object> items, final boolean needRetry, final int source, final int attempt) {
        sendRequest(items, source, new AsyncActionCallback() {
            @Override
            public final void onResult(int code, Object obj) {
                Message message = handler.obtainMessage();
                // Code 1 means success. obj is expected to be a LiveDataBean, which handleMessage
                // checks before merging.
                if (code == 1) {
                    message.what = 1;
                    message.obj = obj;
                    message.arg1 = source;
                    handler.sendMessage(message);
                    return;
                }
                // With needRetry false, the first failure goes straight to the failure message. A
                // retry reuses the same item list and source.
                if (needRetry && attempt < 4) {
                    message.what = 3;
                    message.arg1 = attempt;
                    message.arg2 = source;
                    message.obj = items;
                    handler.sendMessageDelayed(message, RETRY_DELAYS[attempt % 4]);
                    return;
                }
                message.what = 2;
                message.arg1 = needRetry ? 1 : 0;
                handler.sendMessage(message);
            }
        });
    }

    private void sendRequest(List<Object> keys, int source, AsyncActionCallback callback) {
        // Each request takes the room fields as they are now and builds its own message.
        LiveDataMessage msg = new LiveDataMessage(this.videoId, this.isLiver, this.hostId, source, keys, callback);
        HttpManager.getInstance();
        HttpManager.a(msg);
    }

    /**********************************返回控制显示值***********************************************/

    public final boolean isShown(String key) {
        if (!jsonByName.containsKey(key)) {
            return true;
        }
        JSONObject json = jsonByName.get(key);
        return isVisible(json);
    }

    /**
     * Maps the id to a string key and reads the name map, not jsonById. Unknown ids are shown.
     * Before any string data has loaded, the static cache answers, defaulting to hidden. For
     * example, id 113 maps to bottom_firstCharge: if that config has show 0, the method returns
     * false and caches false under 113.
     */
    public final boolean isShownById(int key) {
        String nameKey = getKeyById(key);
        if (TextUtils.isEmpty(nameKey)) {
            return true;
        }
        if (jsonByName.isEmpty()) {
            return showCacheById.containsKey(key) ? showCacheById.get(key) : false;
        }
        JSONObject json = jsonByName.get(nameKey);
        if (json == null) {
            return true;
        }
        boolean model = isVisible(json);
        showCacheById.put(key, model);
        return model;
    }

    /**
     * Returns false for any key that has never been cached.
     */
    public static boolean isCached(String key) {
        return showCacheByName.containsKey(key) ? showCacheByName.get(key) : false;
    }

    public static void cacheShow(String key, boolean show) {
        showCacheByName.put(key, show);
    }

    /**
     * 配置才能真正控制显示隐藏
     */
    public static boolean isVisible(JSONObject json) {
        // A null config means visible. A present config hides the item unless show is exactly 1,
        // and a missing show field counts as 0.
        if (json == null) {
            return true;
        }
        return json.optInt("show", 0) == 1;
    }

    /**
     * Only these three keys map to ids, and everything else gives -1. They match getKeyById in
     * reverse for 11, 8 and 9.
     */
    public static int getTypeId(String key) {
        if (TextUtils.isEmpty(key)) {
            return -1;
        }
        if (key.equals("bottom_beam")) {
            return 11;
        }
        if (key.equals("bottom_game")) {
            return 8;
        }
        if (key.equals("bottom_treasurebox")) {
            return 9;
        }
        return -1;
    }

    /**
     * Several ids can share one key, such as 113 and 114, or 101 and 11. Unknown ids return an
     * empty string, which isShownById treats as shown.
     */
    private static String getKeyById(int key) {
        if (key == 104) {
            return "bottom_share";
        }
        if (key == 114 || key == 113) {
            return "bottom_firstCharge";
        }
        if (key == 101 || key == 11) {
            return "bottom_beam";
        }
        if (key == 107) {
            return "bottom_private";
        }
        if (key == 8) {
            return "bottom_game";
        }
        if (key == 9) {
            return "bottom_treasurebox";
        }
        if (key == 7) {
            return "bottom_beauty";
        }
        return "";
    }
}
