/*
 * Fetches three kinds of user recommendations from the server (contacts, Facebook friends and
 * general friends), parses each JSON reply into business objects and hands them to the caller's
 * AsyncActionCallback. Each fetch wraps the caller's callback in one that parses the response
 * string with the matching static parser, then sends a RecommendMsg message through HttpManager. A
 * process-wide singleton holds weak references to earlier results, so getRecContacts and
 * getFriends can answer from memory while that data is still reachable. Per-user keys in
 * ServiceConfigManager record when friends were last requested and which day contacts were last
 * synced.
 */
package com.cmcm.user.recommend.presenter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cm.crash.ServiceConfigManager;
import com.cmcm.BloodEyeApplication;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.recommend.manager.GuideDataManager;
import com.cmcm.user.recommend.model.ContactsManager;
import com.cmcm.user.recommend.model.RecommendMsg;
import com.cmcm.user.recommend.presenter.BO.ContactBO;
import com.cmcm.user.recommend.presenter.BO.RecContactBO;
import com.cmcm.user.recommend.presenter.BO.RecFbFriendBO;
import com.cmcm.user.recommend.presenter.BO.RecFbFriendData;
import com.cmcm.user.recommend.presenter.BO.RecFriendBO;
import com.cmcm.user.recommend.presenter.BO.RecFriendData;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendPresenter {
    private static final String TAG = "com.cmcm.user.recommend.presenter.RecommendPresenter";

    /**
     * Package-visible so RecommendPresenterUploadContactsCallback can reach the application
     * context through the presenter.
     */
    Context appContext = null;
    /**
     * The garbage collector may clear these weak references at any time, so every read through
     * get() has to allow for null.
     */
    public WeakReference<List<RecContactBO>> cachedContacts = null;
    private WeakReference<RecFbFriendData> cachedFbFriends = null;
    public WeakReference<RecFriendData> cachedFriends = null;

    private RecommendPresenter() {
        this.appContext = BloodEyeApplication.getInstance();
    }

    /**
     * The JVM initializes the holder class only on the first getInstance call, so exactly one
     * presenter is built, and only when first needed.
     */
    static final class SingletonHolder {
        private static final RecommendPresenter instance = new RecommendPresenter();
    }

    public static RecommendPresenter getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Answers straight from the cached contact list when it still has entries after filtering.
     * Otherwise it sends a contacts request and reports code 3 right away, alongside whatever
     * result code the wrapped callback later passes on.
     */
    public final void getRecContacts(@NonNull AsyncActionCallback asyncActionCallback) {
        if (this.cachedContacts != null) {
            List list = this.cachedContacts.get();
            if (list != null && list.size() != 0) {
                // Drop cached contacts whose status is 0 before reusing the cache
                int size = list.size() - 1;
                // Walks from the last index down, so removing an element never shifts an index
                // still to be visited. For example, with [A status 0, B status 1, C status 0] it
                // removes C at i=2, keeps B at i=1 and removes A at i=0, leaving [B]. The cached
                // list itself is modified in place.
                while (true) {
                    int i = size;
                    if (i < 0) {
                        break;
                    }
                    RecContactBO recContactBO = (RecContactBO) list.get(i);
                    if (recContactBO.status == 0) {
                        list.remove(recContactBO);
                    }
                    size = i - 1;
                }
                // If filtering removed every entry, control falls through to a fresh network
                // request.
                if (list.size() != 0) {
                    asyncActionCallback.onResult(1, list);
                    return;
                }
            }
        }
        AsyncActionCallback resultCallback = new AsyncActionCallback() {
            @Override
            public final void onResult(int resultCode, Object obj) {
                if (resultCode == 1) {
                    new StringBuilder("RecommendPresenter :: RecContactsMsg onResult() RESULT_OK: result = [").append(resultCode).append("]");
                    // The parsed list may be null when the reply is empty, malformed or has no
                    // entries, yet it is still reported with code 1.
                    asyncActionCallback.onResult(1, RecommendPresenter.parseRecContacts((String) obj));
                    return;
                }
                new StringBuilder("RecommendPresenter :: RecContactsMsg onResult() RESULT_FAILED: result = [").append(resultCode).append("]");
                asyncActionCallback.onResult(2, null);
            }
        };
        RecommendMsg.RecContactsMsg recContactsMsg = new RecommendMsg.RecContactsMsg(resultCallback);
        HttpManager.getInstance();
        HttpManager.send(recContactsMsg);
        // Sent immediately after handing the message to HttpManager, independent of the reply.
        asyncActionCallback.onResult(3, null);
    }

    /**
     * No cache is consulted here. The int is forwarded unchanged to RecFbFriendMsg, and code 3 is
     * reported as soon as the message is sent.
     */
    public final void getFbFriends(int i, @NonNull AsyncActionCallback asyncActionCallback) {
        AsyncActionCallback resultCallback = new AsyncActionCallback() {
            @Override
            public final void onResult(int resultCode, Object obj) {
                if (resultCode == 1) {
                    asyncActionCallback.onResult(1, RecommendPresenter.parseFbFriends((String) obj));
                } else {
                    asyncActionCallback.onResult(2, null);
                }
            }
        };
        RecommendMsg.RecFbFriendMsg recFbFriendMsg = new RecommendMsg.RecFbFriendMsg(i, resultCallback);
        HttpManager.getInstance();
        HttpManager.send(recFbFriendMsg);
        asyncActionCallback.onResult(3, null);
    }

    public final void getFriends(final String str, final int i, @NonNull AsyncActionCallback asyncActionCallback) {
        // The cache is used only when i is 1 and the cached data holds at least one friend. Any
        // other i always triggers a request, and this method never reports code 3.
        if (i == 1 && this.cachedFriends != null) {
            RecFriendData recFriendData = this.cachedFriends.get();
            if (recFriendData != null && recFriendData.friends != null && recFriendData.friends.size() != 0) {
                asyncActionCallback.onResult(1, recFriendData);
                return;
            }
        }
        final AsyncActionCallback resultCallback = new AsyncActionCallback() {
            @Override
            public final void onResult(int resultCode, Object obj) {
                if (resultCode == 1) {
                    GuideDataManager guideDataManager = GuideDataManager.getInstance();
                    long currentTimeMillis = System.currentTimeMillis();
                    // If the clock reads zero or less, it is sampled a second time, and that
                    // second value is stored whatever it is.
                    long requestTime = currentTimeMillis <= 0L ? System.currentTimeMillis() : currentTimeMillis;
                    // Stores the request time only on success, under a key suffixed with the
                    // current user id, so each account keeps its own timestamp.
                    guideDataManager.serviceConfig.saveLong("recommend_request_time_".concat(AccountManager.getInstance().getUserId()), requestTime);
                    asyncActionCallback.onResult(1, RecommendPresenter.parseFriends((String) obj));
                    return;
                }
                asyncActionCallback.onResult(2, null);
            }
        };
        RecommendMsg.RecFriendsMsg recFriendsMsg = new RecommendMsg.RecFriendsMsg(str, i, resultCallback);
        HttpManager.getInstance();
        HttpManager.send(recFriendsMsg);
    }

    /**
     * Builds a stamp by concatenating Calendar.YEAR and Calendar.DAY_OF_YEAR, for example the year
     * digits followed by "45" on day 45. It returns true when the stamp saved for this user
     * differs from today's stamp or none was saved, so sync runs at most once per calendar day
     * once RecommendPresenterUploadContactsCallback has stored the stamp.
     */
    public static boolean shouldSyncContacts() {
        Calendar calendar = Calendar.getInstance();
        // Date stamp built from year and day of year
        String str = "" + calendar.get(1) + calendar.get(6);
        ServiceConfigManager serviceConfig = ServiceConfigManager.getInstance(BloodEyeApplication.getInstance());
        AccountManager accountManager = AccountManager.getInstance();
        return !str.equals(serviceConfig.getString("contacts_latest_sync_date" + accountManager.getUserId(), ""));
    }

    /**
     * Returns the contacts from ContactsManager serialized by Gson as a JSON array, or an empty
     * string when there are none.
     */
    public static String getContactsJson(long j) {
        List<ContactBO> latestContacts2 = ContactsManager.getInstance().getLatestContacts2(j);
        return !latestContacts2.isEmpty() ? new Gson().toJson(latestContacts2) : "";
    }

    /**
     * Package-visible so the upload callback can reuse it. It returns null for empty input, for a
     * reply without a "data" object or "list" array (getJSONObject and getJSONArray throw
     * JSONException), and for an empty list.
     */
    static List<RecContactBO> parseRecContacts(String str) {
        if (!TextUtils.isEmpty(str)) {
            try {
                JSONArray listJson = new JSONObject(str).getJSONObject("data").getJSONArray("list");
                if (listJson != null && listJson.length() != 0) {
                    List<RecContactBO> arrayList = new ArrayList<>();
                    for (int i = 0; i < listJson.length(); i++) {
                        try {
                            JSONObject itemJson = listJson.getJSONObject(i);
                            String uid = itemJson.optString("uid");
                            String ccc = itemJson.optString("ccc");
                            String phone = itemJson.optString("phone");
                            String name = itemJson.optString("name");
                            String nickname = itemJson.optString("nickname");
                            String face = itemJson.optString("face");
                            String isVerified = itemJson.optString("is_verified");
                            String level = itemJson.optString("level");
                            String relation = itemJson.optString("relation");
                            String wornBadge = itemJson.optString("worn_badge");
                            RecContactBO recContactBO = new RecContactBO();
                            recContactBO.name = uid;
                            recContactBO.nickname = ccc;
                            recContactBO.reason = phone;
                            recContactBO.email = name;
                            recContactBO.avatar = nickname;
                            recContactBO.alias = face;
                            recContactBO.extra = wornBadge;
                            // A missing "is_verified" value becomes 2. A non-numeric one makes
                            // parseInt throw, which skips the whole entry.
                            recContactBO.sex = TextUtils.isEmpty(isVerified) ? 2 : Integer.parseInt(isVerified);
                            recContactBO.region = level;
                            // When "relation" is absent, selected keeps the default set by
                            // RecContactBO.
                            if (!TextUtils.isEmpty(relation)) {
                                recContactBO.selected = AccountInfo.isFollowing(Integer.parseInt(relation));
                            }
                            arrayList.add(recContactBO);
                        } catch (Exception unused) {
                            // Malformed entries are skipped
                        }
                    }
                    return arrayList;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Reads the "more" value into cursor before checking the "content" array. Even so, an empty
     * array makes the method return null, and that cursor is lost.
     */
    private static RecFbFriendData parseFbFriends(String str) {
        if (!TextUtils.isEmpty(str)) {
            try {
                JSONObject dataJson = new JSONObject(str).getJSONObject("data");
                JSONArray contentJson = dataJson.getJSONArray("content");
                String more = dataJson.optString("more");
                RecFbFriendData recFbFriendData = new RecFbFriendData();
                recFbFriendData.cursor = more;
                if (contentJson != null && contentJson.length() != 0) {
                    List<RecFbFriendBO> friends = new ArrayList<>();
                    for (int i = 0; i < contentJson.length(); i++) {
                        try {
                            JSONObject itemJson = contentJson.getJSONObject(i);
                            itemJson.optString("fbid");
                            String fbName = itemJson.optString("fbname");
                            String uid = itemJson.optString("uid");
                            String nickname = itemJson.optString("nickname");
                            String face = itemJson.optString("face");
                            String isVerified = itemJson.optString("is_verified");
                            String level = itemJson.optString("level");
                            String relation = itemJson.optString("relation");
                            RecFbFriendBO recFbFriendBO = new RecFbFriendBO();
                            recFbFriendBO.name = uid;
                            recFbFriendBO.fbId = fbName;
                            recFbFriendBO.avatar = nickname;
                            recFbFriendBO.alias = face;
                            // Uses the same rules as the contact parser: an empty "is_verified"
                            // becomes 2, and a non-numeric one drops only this entry.
                            recFbFriendBO.status = TextUtils.isEmpty(isVerified) ? 2 : Integer.parseInt(isVerified);
                            recFbFriendBO.reason = level;
                            if (!TextUtils.isEmpty(relation)) {
                                recFbFriendBO.selected = AccountInfo.isFollowing(Integer.parseInt(relation));
                            }
                            friends.add(recFbFriendBO);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    recFbFriendData.friends = friends;
                    return recFbFriendData;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Unlike the other two parsers, this one returns an object even when "list" is empty, with an
     * empty friends list. Only an empty string or a JSON structure error yields null.
     */
    private static RecFriendData parseFriends(String str) {
        if (!TextUtils.isEmpty(str)) {
            try {
                JSONObject dataJson = new JSONObject(str).getJSONObject("data");
                JSONArray listJson = dataJson.getJSONArray("list");
                // optString returns an empty string for absent keys, so these paging and total
                // fields are never null.
                String more = dataJson.optString("more");
                String total = dataJson.optString("total");
                String contactsTotal = dataJson.optString("contacts_total");
                String fbTotal = dataJson.optString("fb_total");
                RecFriendData recFriendData = new RecFriendData();
                recFriendData.more = more;
                recFriendData.total = total;
                recFriendData.contactsTotal = contactsTotal;
                recFriendData.fbTotal = fbTotal;
                List<RecFriendBO> friends = new ArrayList<>();
                if (listJson != null && listJson.length() != 0) {
                    for (int i = 0; i < listJson.length(); i++) {
                        try {
                            JSONObject itemJson = listJson.getJSONObject(i);
                            String uid = itemJson.optString("uid");
                            String source = itemJson.optString("source");
                            String nickname = itemJson.optString("nickname");
                            String face = itemJson.optString("face");
                            String isVerified = itemJson.optString("is_verified");
                            String level = itemJson.optString("level");
                            String wornBadge = itemJson.optString("worn_badge");
                            RecFriendBO recFriendBO = new RecFriendBO();
                            recFriendBO.name = uid;
                            recFriendBO.alias = source;
                            recFriendBO.reason = nickname;
                            recFriendBO.avatar = face;
                            // An empty "is_verified" becomes 2, and a value parseInt rejects skips
                            // this friend only.
                            recFriendBO.status = TextUtils.isEmpty(isVerified) ? 2 : Integer.parseInt(isVerified);
                            recFriendBO.region = level;
                            recFriendBO.extra = wornBadge;
                            friends.add(recFriendBO);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                recFriendData.friends = friends;
                return recFriendData;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
