/*
 * Requests a page of followed users' short videos from the API and turns the JSON reply into a
 * FeedMessage.Result that holds user entries and feeds. The constructor stores limit and lastTime,
 * sets the callback and batching, then calls build. getPostTextParam signs those values into the
 * POST body. onRawResultContent runs the reply through parseResult and stores the result object,
 * returning 1 for success and 2 for failure. A lastTime of "0" marks the first page, which also
 * gets an entry for the current user.
 */
package com.cmcm.user;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.dynamic.model.FeedMessage;
import com.cmcm.dynamic.model.MessageUtil;
import com.cmcm.dynamic.presenter.bo.FeedBO;
import com.cmcm.dynamic.presenter.bo.UserBO;
import com.cmcm.homepage.followguide.FollowOperateBo;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FollowShortVideoHeadMessage extends SessionManager.BaseSessionHttpMsg2 {
    private String limit;
    private String lastTime;

    public FollowShortVideoHeadMessage(String limit,String lastTime, AsyncActionCallback callback) {
        super(false);
        this.limit = limit;
        this.lastTime = lastTime;
        setCallback(callback);
        setCanBatch(true);
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/video/getUidFollowsListV2";
    }

    @Override
    public Map<String, String> getGetTextParam() {
        // No query parameters are supplied; every request value goes in the signed POST body.
        return null;
    }

    @Override
    public String getPostTextParam() {
        HashMap<String, String> params = new HashMap<>();
        // Concatenating with an empty string turns a null argument into the text "null" instead of
        // throwing.
        params.put("limit", "" + limit);
        params.put("lastTime", "" + lastTime);
        params.put("posid", "8012");
        params.put("pid", "8");
        // The whole map, including the fixed posid and pid, is signed, and the returned string is
        // used as the request body.
        String s = SignatureGen.signParams(params);
        return s;
    }

    @Override
    public int onRawResultContent(String content) {
        // 1 = success, 2 = failure
        if (TextUtils.isEmpty(content)) {
            return 2;
        }
        try {
            JSONObject json = new JSONObject(content);
            // A null result counts as failure: parseResult returns null when the status is not
            // 200, when there is no data object, or when parsing throws.
            FeedMessage.Result result = parseResult(json, lastTime);
            if (result != null) {
                setResultObject(result);
                return 1;
            }
            return 2;
        } catch (JSONException e) {
            e.printStackTrace();
            return 2;
        }
    }

    /**
     * Order of result.users: the current user's entry first (first page only), then every business
     * entry, then followed users in list order. Feeds from all users go into one flat list.
     */
    private static FeedMessage.Result parseResult(final JSONObject json, String lastTime) {
        try {
            int status = json.optInt("status");
            if (status == 200) {
                FeedMessage.Result result = new FeedMessage.Result();
                JSONObject data = json.optJSONObject("data");
                if (data != null) {
                    String rid = data.optString("rid");
                    JSONArray jUserArray = data.optJSONArray("list");
                    JSONArray businessArray = data.optJSONArray("business");
                    List<FeedBO> feeds = new ArrayList<>();
                    List<UserBO> users = new ArrayList<>();
                    if (businessArray != null && businessArray.length() > 0) {
                        int bsize = businessArray.length();
                        UserBO userBO = null;
                        for (int i = 0; i < bsize; i++) {
                            JSONObject item = businessArray.optJSONObject(i);
                            // One UserBO with itemType 3 is created for each array slot, whatever
                            // that slot holds.
                            userBO = new UserBO();
                            // business entry item
                            userBO.itemType = 3;
                            FollowOperateBo followOperateBo = FollowOperateBo.parse(item);
                            userBO.followOperateBo = followOperateBo;
                            users.add(userBO);
                        }
                    }

                    if (jUserArray != null && jUserArray.length() > 0) {

                        for (int i = 0; i < jUserArray.length(); i++) {
                            JSONObject jUserObj = jUserArray.optJSONObject(i);
                            if (jUserObj == null) {
                                continue;
                            }
                            // An entry without a user object adds no UserBO to users, but its
                            // feeds are still parsed into feeds.
                            JSONObject jUser = jUserObj.optJSONObject("user");
                            JSONArray jFeedList = jUserObj.optJSONArray("list");
                            UserBO userBO = new UserBO();
                            if (jUser != null) {
                                userBO.uid = jUser.optString("uid");
                                userBO.nickname = jUser.optString("nickname");
                                userBO.face = jUser.optString("face");
                                userBO.sex = jUser.optString("sex");
                                userBO.isVerified = jUser.optString("is_verified");
                                userBO.unread = jUserObj.optString("unread");
                                // feedCount counts raw JSON entries, whereas feedIds below
                                // receives only feeds that parse. For example, three entries with
                                // one unparsable give feedCount 3 and two feedIds.
                                userBO.feedCount = jFeedList != null ? jFeedList.length() : 0;
                                users.add(userBO);
                            }
                            if (jFeedList != null && jFeedList.length() > 0) {
                                for (int j = 0; j < jFeedList.length(); j++) {
                                    FeedBO feed = MessageUtil.parseFeed(jFeedList.optJSONObject(j));
                                    if (feed != null) {
                                        feeds.add(feed);
                                        userBO.feedIds.add(feed.feedId);
                                        userBO.rid = rid;
                                        // Preview fields come only from index 0, so if the first
                                        // entry fails to parse, no preview is set even when later
                                        // entries parse.
                                        if (j == 0 && feed != null) {
                                            userBO.firstFeedPreview = feed.thumbnail;
                                            userBO.firstFeedPreviewDetail = feed.coverUrl;
                                            userBO.firstFeedId = feed.feedId;
                                        }
                                    }
                                }
                            }
                        }
                        //首次去添加自己
                        if ("0".equals(lastTime)) {
                            UserBO userBO = new UserBO();
                            userBO.unread = "0";
                            // the current user's own item
                            userBO.itemType = 1;
                            userBO.uid = AccountManager.getInstance().getUserId();
                            userBO.face = AccountManager.getInstance().getCurrentAccount().face;
                            result.users.add(userBO);
                        }

                    }

                    result.users.addAll(users);
                    result.feeds.addAll(feeds);
                    String hasNext = data.optString("hasnext");
                    String label = data.optString("lastTime");
                    // hasMore is true only for the exact string "1"; "0", "true" or a missing key
                    // give false. A missing or empty lastTime in the reply becomes "0".
                    result.hasMore = TextUtils.equals(hasNext, "1");
                    result.extraText = TextUtils.isEmpty(label) ? "0" : label;
                    return result;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
