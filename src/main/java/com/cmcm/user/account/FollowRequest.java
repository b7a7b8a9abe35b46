/*
 * Sends a follow or unfollow call for one user and, when the reply has status 200, passes the new
 * state on to the rest of the app. The constructor copies the FollowCommon fields and then calls
 * build(). getBaseUrl picks the following or unfollowing path from the follow flag, and
 * getGetTextParam supplies the query values. onRawResultContent parses the reply, posts a
 * FollowItemValue on the EventBus and updates the delegate's follow state. For unfollows made
 * through a ListAsyncActionCallback, it also removes the user from the stored notification
 * blacklist.
 */
package com.cmcm.user.account;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.runtime.ApplicationDelegate;
import com.cm.common.sp.SharedPreferencesStore;
import com.cm.crash.SharePreferenceUtil;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.adapter.FollowItemValue;
import com.cmcm.user.dialog.FollowCommonManager;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

final class FollowRequest extends SessionManager.BaseSessionHttpMsg2 {

    private boolean isFollow;

    private String openId;

    private int from;

    private int source;

    private String vid;

    private int msg = 0;

    /**
     * Every field is assigned and the callback is set before build() is called; followCommon must
     * be non-null because its fields are read directly.
     */
    public FollowRequest(FollowCommonManager.FollowCommon followCommon, AsyncActionCallback asyncActionCallback) {
        super(true);
        this.isFollow = followCommon.follow;
        this.openId = followCommon.userId;
        this.from = followCommon.scene;
        this.msg = followCommon.tabType;
        this.vid = followCommon.extra;
        this.source = followCommon.pageType;
        setCallback(asyncActionCallback);
        build();
    }

    @Override
    public final String getBaseUrl() {
        if (this.isFollow) {
            return ServerAddressUtils.getApiBaseUrl() + "/follow/following";
        }
        return ServerAddressUtils.getApiBaseUrl() + "/follow/unfollowing";
    }

    @Override
    protected final Map<String, String> getGetTextParam() {
        // Each call builds a new map, and numeric fields become decimal strings, so a scene of 3
        // is sent as "3". vid is added only when it is non-empty, while open_id, from, msg and
        // source are always present.
        HashMap hashMap = new HashMap();
        hashMap.put("open_id", this.openId);
        hashMap.put("from", String.valueOf(this.from));
        hashMap.put("msg", "" + this.msg);
        if (!TextUtils.isEmpty(this.vid)) {
            hashMap.put("vid", this.vid);
        }
        hashMap.put("source", "" + this.source);
        return hashMap;
    }

    @Override
    protected final String getPostTextParam() {
        return null;
    }

    @Override
    protected final int onRawResultContent(String content) {
        // A status other than 200 is a failure: nothing is posted and the reply stays the result
        // for the callback to read.
        try {
            if (new JSONObject(content).optInt("status") != 200) {
                return 2;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return 2;
        }
        // With a ListAsyncActionCallback, the callback's item value becomes both the result object
        // and the posted event. Otherwise a fresh FollowItemValue carrying openId and isFollow is
        // posted, and no result object is set here.
        if (this.mCb instanceof ListAsyncActionCallback) {
            FollowItemValue followItemValue = ((ListAsyncActionCallback) this.mCb).itemValue;
            setResultObject(followItemValue);
            // An unfollowed user is dropped from the notification blacklist.
            if (!followItemValue.selected && !TextUtils.isEmpty(followItemValue.userId)) {
                SharedPreferencesStore store = SharedPreferencesStore.getInstance(ApplicationDelegate.getContext(), "notifi_mamager_sp_name" + AccountManager.getInstance().getUserId());
                String blacklist = store.getString("notifi_blacklist", "");
                if (!TextUtils.isEmpty(blacklist)) {
                    // Entries are written back each followed by a comma, and split drops the
                    // trailing empty entry. For "11,22,33," and userId "22", the loop rebuilds
                    // "11,33,". A list whose first entry is empty, such as ",22", is left
                    // untouched.
                    String[] split = blacklist.split(",");
                    if (split != null && split.length > 0 && !TextUtils.isEmpty(split[0])) {
                        StringBuilder sb = new StringBuilder();
                        for (String item : split) {
                            if (!item.equals(followItemValue.userId)) {
                                sb.append(item + ",");
                            }
                        }
                        SharedPreferences.Editor editor = store.prefs.edit();
                        editor.putString("notifi_blacklist", sb.toString());
                        SharePreferenceUtil.applyOrCommit(editor);
                    }
                }
            }
            EventBus.getDefault().post(followItemValue);
        } else {
            FollowItemValue followItemValue2 = new FollowItemValue();
            followItemValue2.userId = this.openId;
            followItemValue2.selected = this.isFollow;
            EventBus.getDefault().post(followItemValue2);
        }
        // Runs on both success branches and uses this request's openId and isFollow, not the item
        // value's fields.
        ApplicationDelegate.getDelegate().updateFollowState(this.openId, this.isFollow);
        return 1;
    }
}
