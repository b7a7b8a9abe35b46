/*
 * Requests one page of a user's short videos from "/video/getListByUid", sending uid, page and a
 * fixed page size as a signed POST body. The response is parsed into a FeedMessage.Result. Each
 * entry of data.list becomes a FeedBO via MessageUtil.parseFeed, and the hasnext and unread flags
 * become hasMore and extraFlag. The method returns 2 for empty content, a status other than 200 or
 * malformed JSON, and 1 otherwise.
 */
package com.cmcm.user;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.dynamic.model.FeedMessage;
import com.cmcm.dynamic.model.MessageUtil;
import com.cmcm.dynamic.presenter.bo.FeedBO;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserShortVideoMessage extends SessionManager.BaseSessionHttpMsg2 {
    private int page;

    private int pageSize;

    private String uid;

    public UserShortVideoMessage(String uid, int page, AsyncActionCallback callback) {
        super(true);
        this.page = page;
        this.uid = uid;
        // Every request asks for 20 items per page; only page and uid vary.
        this.pageSize = 20;
        this.setCallback(callback);
        this.build();
    }

    @Override
    public String getBaseUrl() {
        return new StringBuilder().append(ServerAddressUtils.getApiBaseUrl()).append("/video/getListByUid").toString();
    }

    @Override
    public String getPostTextParam() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", this.uid);
        // Numbers are sent as decimal strings, e.g. page 3 becomes "3".
        params.put("page", this.page + "");
        params.put("pageSize", this.pageSize + "");
        // The string returned by SignatureGen.sign over the three parameters is used as the POST
        // text.
        return SignatureGen.sign(params);
    }

    @Override
    public int onRawResultContent(String content) {
        if (TextUtils.isEmpty(content)) {
            return 2;
        }

        try {
            JSONObject res = new JSONObject(content);
            // optInt yields 0 when "status" is missing, so a response without a status also counts
            // as failure.
            if (res.optInt("status") != 200) {
                return 2;
            }

            FeedMessage.Result result = new FeedMessage.Result();
            JSONObject data = res.optJSONObject("data");
            // Without a "data" object the method still returns 1 but sets no result object.
            if (data != null) {
                JSONArray list = data.optJSONArray("list");
                List<FeedBO> feed = new ArrayList<FeedBO>();
                if (list != null) {
                    int i = 0;
                    while (i < list.length()) {
                        // Entries that are not objects or that parseFeed returns null for are
                        // skipped, so feeds can be shorter than the list.
                        JSONObject jsonobj = list.optJSONObject(i);
                        if (jsonobj != null) {
                            FeedBO feedItem = MessageUtil.parseFeed(jsonobj);
                            if (feedItem != null) {
                                feed.add(feedItem);
                            }
                        }

                        ++i;
                    }
                }

                result.feeds.addAll(feed);
                String hasNextValue = data.optString("hasnext");
                // Only the string "1" counts as more pages; a numeric 1 also works, since
                // optString turns it into "1".
                boolean hasNext = !TextUtils.equals(hasNextValue, "1") ? false : true;
                result.hasMore = hasNext;
                result.extraFlag = "1".equalsIgnoreCase(data.optString("unread"));
                this.setResultObject(result);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return 2;
        }

        return 1;
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }
}
