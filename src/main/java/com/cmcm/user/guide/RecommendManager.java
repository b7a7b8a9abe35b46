package com.cmcm.user.guide;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cm.crash.ServiceConfigManager;
import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cmcm.BloodEyeApplication;
import com.cmcm.user.account.AnchorFriend;
import com.cmcm.user.guide.message.ReverseRelationMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * The people recommended to a user to follow (the contacts who registered, signed in or
 * broadcast), the new-user marks set at sign-up, and the reports of the follow suggestions.
 */
public class RecommendManager {
    private static final RecommendManager INSTANCE = new RecommendManager();

    public static RecommendManager getInstance() {
        return INSTANCE;
    }

    /**
     * The recommended users for the follow feed, sent with the feed's session tag. The callback
     * gets 1 and the list of AnchorFriend, or the failure code and null.
     */
    public static void requestFollowRecommend(String sessionTag, final AsyncActionCallback callback) {
        ReverseRelationMessage message = new ReverseRelationMessage(friendsOnly(callback));
        message.setSessionTag(sessionTag);
        HttpManager.getInstance();
        HttpManager.send(message);
    }

    /**
     * The recommended users for the follow guide of a new user.
     */
    public static void requestFollowRecommendV3(AsyncActionCallback callback) {
        ReverseRelationMessage message = new ReverseRelationMessage(friendsOnly(callback));
        HttpManager.getInstance();
        HttpManager.send(message);
    }

    /**
     * The reply mixes group titles with the friends; the callers take the friends alone.
     */
    private static AsyncActionCallback friendsOnly(final AsyncActionCallback callback) {
        return new AsyncActionCallback() {
            @Override
            public void onResult(int code, Object result) {
                if (callback == null) {
                    return;
                }
                if (code != 1 || !(result instanceof List)) {
                    callback.onResult(code, null);
                    return;
                }
                ArrayList<AnchorFriend> friends = new ArrayList<>();
                for (Object item : (List) result) {
                    if (item instanceof AnchorFriend) {
                        friends.add((AnchorFriend) item);
                    }
                }
                callback.onResult(1, friends);
            }
        };
    }

    public final void saveNewUser() {
        ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).saveBoolean("is_new_user", true);
    }

    public final void saveRegistTime(long time) {
        ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).saveLong("regist_time", time);
    }

    public static int countFriendsByType(int type, List<AnchorFriend> friends) {
        int count = 0;
        if (friends != null) {
            for (AnchorFriend friend : friends) {
                if (friend != null && friend.type == type) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * A suggested user shown or followed: the page, the user, whether they are a new fan (1 yes,
     * 2 no), their tags and whether they are live (1 yes, 2 no).
     */
    public static void traceFollowSuggest(int pageType, String uid, int newFans) {
        traceFollowSuggest(pageType, uid, newFans, "", 0);
    }

    public static void traceFollowSuggest(int pageType, String uid, int newFans, String tags, int liveStatus) {
        BaseTracer tracer = new BaseTracerImpl("kewl_followsuggest_user");
        tracer.put("pagetype", pageType);
        tracer.putString("userid2", uid);
        tracer.put("newfans", newFans);
        tracer.putString("tags", tags);
        tracer.put("livestatus", liveStatus);
        tracer.report();
    }

    /**
     * The follow guide closed: the page, the group of friends, the action (1 followed, 2 skipped),
     * how many of the group were followed, and whether "select all" was used.
     */
    public static void traceInterception(int pageType, int friendType, int action, int count, boolean selectAll) {
        BaseTracer tracer = new BaseTracerImpl("kewl_interception");
        tracer.put("pagetype", pageType);
        tracer.put("friendtype", friendType);
        tracer.put("type1", action);
        tracer.put("num", count);
        tracer.put("selectall", selectAll ? 1 : 2);
        tracer.report();
    }
}
