/*
 * Requests one page of the short-video feed by POSTing signed location and paging parameters to
 * the video index endpoint, then turns the JSON reply into a FeedMessage.Result holding the parsed
 * feeds and a has-more flag. The constructor stores the page, fixes the page size at 20 and calls
 * build() only after those fields are set. getPostTextParam supplies the request body, and
 * onRawResultContent handles the reply and attaches the parsed result through setResultObject.
 */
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

public class HomeShortVideoMessage extends SessionManager.BaseSessionHttpMsg2 {
    private int mPage;
    private int mPageSize;
    private boolean isNew;
    public HomeShortVideoMessage(boolean isNew, int page, int coroutineIndex, AsyncActionCallback callback) {
        super(true);
        this.isNew = isNew;
        mPage = page;
        mPageSize = 20;
        setCallback(callback);
        setCanBatch(true);
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/video/index";
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }

    @Override
    public String getPostTextParam() {
        // Starts from the shared location parameters, then adds the paging and position fields
        // before the whole map is signed.
        Map<String, String> urlParam = PublicWordsUtil.getLocationParams();
        urlParam.put("page", mPage + "");
        urlParam.put("pageSize", mPageSize + "");
        urlParam.put("pid", "8");
        urlParam.put("posid", "8010");
        urlParam.put("isNew", "1");
        return SignatureGen.signParams(urlParam);
    }

    @Override
    public int onRawResultContent(String content) {
        // Returns 2 for an empty body, a status other than 200 or malformed JSON. A 200 reply
        // returns 1 even when "data" is missing, and in that case no result object is set.
        if (TextUtils.isEmpty(content)) {
            return 2;
        }
        try {
            JSONObject jsonResult = new JSONObject(content);
            int result = jsonResult.optInt("status");
            if (result == 200) {
                FeedMessage.Result help = new FeedMessage.Result();

                JSONObject jsonData = jsonResult.optJSONObject("data");
                if (jsonData != null) {
                    JSONArray jsonFeeds = jsonData.optJSONArray("list");
                    List<FeedBO> feeds = new ArrayList<>();
                    if (jsonFeeds != null) {
                        for (int i = 0; i < jsonFeeds.length(); ++i) {
                            JSONObject feedInfo = jsonFeeds.optJSONObject(i);
                            // Entries that are not objects, or that parseFeed returns null for,
                            // are dropped, so a list of five with one bad entry yields four feeds.
                            if (feedInfo != null) {
                                FeedBO feed = MessageUtil.parseFeed(feedInfo);
                                if (feed != null) {
                                    feeds.add(feed);
                                }
                            }
                        }
                    }
                    help.feeds.addAll(feeds);
                    // hasMore is true only when "hasnext" is the string "1". A missing key gives
                    // an empty string from optString, and so false.
                    help.hasMore = TextUtils.equals(jsonData.optString("hasnext"), "1");
                    setResultObject(help);
                }
                return 1;
            } else {
                return 2;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 2;
    }
}
