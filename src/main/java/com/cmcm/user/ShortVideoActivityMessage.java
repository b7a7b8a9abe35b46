package com.cmcm.user;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cm.util.PublicWordsUtil;
import com.cmcm.dynamic.model.FeedMessage;
import com.cmcm.dynamic.model.MessageUtil;
import com.cmcm.dynamic.presenter.bo.FeedBO;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests one page of the short videos of an activity by POST.
 * The parsed page is a FeedMessage.Result with the feeds and a hasNext flag, as for
 * HomeShortVideoMessage, and the page itself (the activity's header) as its extraData.
 */
public class ShortVideoActivityMessage extends SessionManager.BaseSessionHttpMsg2 {
    private final boolean refresh;
    private final int page;
    private final int pageSize;
    private final String activityId;

    public ShortVideoActivityMessage(boolean refresh, int page, String activityId, int pageSize, AsyncActionCallback callback) {
        super(true);
        this.refresh = refresh;
        this.page = page;
        this.pageSize = pageSize;
        this.activityId = activityId;
        setCallback(callback);
        setCanBatch(true);
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/video/activity";
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }

    @Override
    public String getPostTextParam() {
        Map<String, String> urlParam = PublicWordsUtil.getLocationParams();
        urlParam.put("page", page + "");
        urlParam.put("pageSize", pageSize + "");
        urlParam.put("isNew", refresh ? "1" : "0");
        urlParam.put("activityId", activityId);
        return SignatureGen.signParams(urlParam);
    }

    @Override
    public int onRawResultContent(String content) {
        if (TextUtils.isEmpty(content)) {
            return 2;
        }
        try {
            JSONObject jsonResult = new JSONObject(content);
            if (jsonResult.optInt("status") != 200) {
                return 2;
            }
            JSONObject jsonData = jsonResult.optJSONObject("data");
            if (jsonData != null) {
                FeedMessage.Result help = new FeedMessage.Result();
                JSONArray jsonFeeds = jsonData.optJSONArray("list");
                List<FeedBO> feeds = new ArrayList<>();
                if (jsonFeeds != null) {
                    for (int i = 0; i < jsonFeeds.length(); ++i) {
                        JSONObject feedInfo = jsonFeeds.optJSONObject(i);
                        if (feedInfo != null) {
                            FeedBO feed = MessageUtil.parseFeed(feedInfo);
                            if (feed != null) {
                                feeds.add(feed);
                            }
                        }
                    }
                }
                help.feeds.addAll(feeds);
                help.hasMore = TextUtils.equals(jsonData.optString("hasnext"), "1");
                help.extraData = jsonData;
                setResultObject(help);
            }
            return 1;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 2;
    }
}
