/*
 * Starts follow and unfollow requests and interprets the server's reply. Each static entry point
 * builds a FollowCommon holding the target user, scene, tab, page type, extra text, direction and
 * the caller's callback. It then passes that object to AccountActionSdkUtil.sendFollowCommon with
 * a FollowCallback or, for list items, a FollowItemCallback. Those callbacks call
 * processFollowResult on a non-success code, and the retryCount and lastRetryTime fields carry
 * retry state across resends of the same object.
 */
package com.cmcm.user.dialog;

import com.cm.common.run.MainThreadHandler;
import com.cm.common.runtime.ApplicationDelegate;
import com.cm.common.util.ToastUtils;
import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountActionSdkUtil;
import com.cmcm.user.adapter.FollowItemValue;
import com.ralviria.recordlib.service.util.LogHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关注工具类
 */
public class FollowCommonManager {
    /**
     * Receives the final outcome: onSuccess with the raw result and the requested direction, or
     * onError on failure or a rejected follow.
     */
    public interface FollowCommonCallBack {
        void onSuccess(Object value, boolean followed);

        void onError();
    }

    /**
     * Request state shared by a sender and its result callback; the same instance is resent on
     * retry, so retryCount and lastRetryTime accumulate across attempts.
     */
    public static class FollowCommon {
        public String userId;
        public FollowCommonCallBack callBack;
        /**
         * true requests a follow, false an unfollow; each entry point sets it after construction,
         * and it is echoed to onSuccess.
         */
        public boolean follow;
        public int scene;
        public int tabType = 0;
        public int pageType = 11;
        public String extra = "";
        public int retryCount;
        public long lastRetryTime;
        /**
         * 初始化
         */
        private FollowCommon(int scene, String userId, int tabType, int pageType, String extra, FollowCommonCallBack callBack) {
            this.userId = userId;
            this.callBack = callBack;
            this.scene = scene;
            this.tabType = tabType;
            this.pageType = pageType;
            this.extra = extra;

            // The parse only checks that userId is numeric; a failure, including a null userId, is
            // printed and the object is still built.
            try {
                Long.parseLong(userId);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        /**
         * Defaults: scene 10000, tabType 0, pageType 11, empty extra.
         */
        public FollowCommon(String userId, FollowCommonCallBack callBack) {
            this(10000, userId, callBack);
        }

        public FollowCommon(int scene, String userId, FollowCommonCallBack callBack) {
            this(scene, userId, 0, 11, "", callBack);
        }

        public FollowCommon(String userId, int tabType, int pageType, String extra, FollowCommonCallBack callBack) {
            this(10000, userId, tabType, pageType, extra, callBack);
        }

        /**
         * Parses result.toString() as JSON and reads data.follow_status, which is 0 if absent.
         * Statuses 1 and 2, then 3, 4 and 5 each post their own toast and then call onError; any
         * other status, or a null result, calls neither callback. Invalid JSON or a missing data
         * object throws JSONException, which the callers treat as a reason to retry.
         */
        protected final void processFollowResult(Object result) throws JSONException {
            LogHelper.d("FollowCommonManager", "processFollowTip objParam = " + result);
            if (result != null) {
                JSONObject json = new JSONObject(result.toString());
                JSONObject dataJson = json.getJSONObject("data");
                Integer followStatus = dataJson.optInt("follow_status");

                // When the result object is itself a FollowItemValue, the parsed status is written
                // back into it.
                if (result instanceof FollowItemValue) {
                    ((FollowItemValue) result).followStatus = followStatus;
                }

                if (followStatus == 1 || followStatus == 2) {
                    // Posted to the main thread so the toast is shown there whatever thread
                    // delivered the result.
                    MainThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showResId(ApplicationDelegate.getContext().getApplicationContext(), R.string.canot_follow, 0);
                        }
                    });

                    if (this.callBack != null) {
                        this.callBack.onError();
                    }
                } else if (followStatus == 3) {
                    MainThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showResId(ApplicationDelegate.getContext().getApplicationContext(), R.string.server_exception, 0);
                        }
                    });

                    if (this.callBack != null) {
                        this.callBack.onError();
                    }
                } else if (followStatus == 4) {
                    MainThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showResId(ApplicationDelegate.getContext().getApplicationContext(), R.string.follow_failed_to_follow, 0);
                        }
                    });

                    if (this.callBack != null) {
                        this.callBack.onError();
                    }
                } else if (followStatus == 5) {
                    MainThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showResId(ApplicationDelegate.getContext().getApplicationContext(), R.string.follow_tips_block_other, 0);
                        }
                    });

                    if (this.callBack != null) {
                        this.callBack.onError();
                    }
                }
            }
        }
    }

    private static Map<String, FollowCommon> followCommonMap = new HashMap<>();

    /**
     * @param isFollow true - Follow
     *                 false - unFollow
     */
    public static void followUser(String userId, boolean isFollow, FollowCommonCallBack callBack) {
        // Uses the default scene, tab and page values; the result goes through FollowCallback.
        FollowCommon common = new FollowCommon(userId, callBack);
        common.follow = isFollow;
        AccountActionSdkUtil.sendFollowCommon(common, new FollowCallback(common));
    }

    public static void followUserWithScene(int scene, String userId, boolean isFollow, FollowCommonCallBack callBack) {
        FollowCommon common = new FollowCommon(scene, userId, callBack);
        common.follow = isFollow;
        AccountActionSdkUtil.sendFollowCommon(common, new FollowCallback(common));
    }

    public static void followUserWithCategory(String userId, boolean isFollow, int pageType, FollowCommonCallBack callBack) {
        // Same as followUser but with a caller-chosen pageType; scene stays 10000, tabType 0 and
        // extra empty.
        FollowCommon common = new FollowCommon(userId, 0, pageType, "", callBack);
        common.follow = isFollow;
        AccountActionSdkUtil.sendFollowCommon(common, new FollowCallback(common));
    }

    public static void followUserWithDetails(String userId, boolean isFollow, int tabType, int pageType, String extra, FollowCommonCallBack callBack) {
        FollowCommon common = new FollowCommon(userId, tabType, pageType, extra, callBack);
        common.follow = isFollow;
        AccountActionSdkUtil.sendFollowCommon(common, new FollowCallback(common));
    }

    /**
     * @param isFollow true - Follow
     *                 false - unFollow
     */
    public static void followItem(String userId, boolean isFollow, FollowItemValue item, FollowCommonCallBack callBack) {
        // The item is handed to FollowItemCallback, which gives it to its ListAsyncActionCallback
        // parent and reuses it on retry.
        FollowCommon common = new FollowCommon(userId, callBack);
        common.follow = isFollow;
        AccountActionSdkUtil.sendFollowCommon(common, new FollowItemCallback(common, item, item));
    }

    public static void followItemWithType(String userId, boolean isFollow, FollowItemValue item, FollowCommonCallBack callBack) {
        // Like followItem but with pageType fixed at 6 instead of the default 11.
        FollowCommon common = new FollowCommon(userId, 0, 6, "", callBack);
        common.follow = isFollow;
        AccountActionSdkUtil.sendFollowCommon(common, new FollowItemCallback(common, item, item));
    }
}
