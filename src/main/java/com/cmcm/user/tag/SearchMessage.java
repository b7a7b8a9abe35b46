/*
 * Sends a keyword search to /search/searchkeyword with type, keyword, page and pagesize as GET
 * parameters, and turns the reply into a result object. A reply succeeds only when its status is
 * 200 and it has a data object. For search type 1 that data is parsed into an
 * AccountActionUtil.SearchResult; for any other type the raw data object is stored. The list
 * helpers skip malformed entries instead of failing the whole reply.
 */
package com.cmcm.user.tag;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.AccountActionUtil;
import com.cmcm.user.account.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchMessage extends SessionManager.BaseSessionHttpMsg2 {

    private int searchType;
    private String keyword;
    private int page;
    private int pageSize;

    public SearchMessage(int searchType, String keyword, int page, int pageSize, AsyncActionCallback callback) {
        super(false);
        this.searchType = searchType;
        this.keyword = keyword;
        this.page = page;
        this.pageSize = pageSize;
        this.setCallback(callback);
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/search/searchkeyword";
    }

    @Override
    public Map<String, String> getGetTextParam() {
        Map<String, String> map = new HashMap<String, String>();
        // Numbers are sent as decimal strings, so page 2 becomes "2". The keyword is passed as
        // given.
        map.put("type", searchType + "");
        map.put("keyword", keyword);
        map.put("page", page + "");
        map.put("pagesize", pageSize + "");
        return map;
    }

    @Override
    public String getPostTextParam() {
        return null;
    }

    @Override
    public int onRawResultContent(String content) {
        // Any JSONException, such as content that is not JSON or a missing status or data field,
        // ends at the final return of 2. Only a status of 200 with a data object returns 1.
        try {
            JSONObject jobj = new JSONObject(content);
            if (!(jobj.getInt("status") == 200)) {
                return 2;
            } else {
                JSONObject data = jobj.getJSONObject("data");
                if (data != null) {
                    // Only searchType 1 is parsed here. For example, searchType 2 stores the
                    // JSONObject itself for the callback to read.
                    if (searchType == 1) {
                        AccountActionUtil.SearchResult result = parseSearchResult(data);
                        setResultObject(result);
                    } else {
                        setResultObject(data);
                    }
                    return 1;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 2;
    }

    /**
     * Fields are read in order, so a missing required field stops parsing at that point and
     * returns the partly filled result. Null is returned only for null data. Which list data_info
     * fills depends on the reply's own type: type 1 fills users, type 2 fills videos and tags, and
     * any other type leaves all three unset.
     */
    private static AccountActionUtil.SearchResult parseSearchResult(JSONObject data) {
        if (data != null) {
            AccountActionUtil.SearchResult result = new AccountActionUtil.SearchResult();
            try {
                result.type = data.getInt("type");
                result.keyword = data.getString("keyword");
                // next_page defaults to 1 and description to an empty string when they are absent.
                result.total = data.optInt("next_page", 1);
                result.nextKey = data.optString("description", "");
                JSONArray user = data.getJSONArray("data_info");
                if (result.type == 1) { // user
                    result.users = parseUserList(user);
                } else if (result.type == 2) { //video
                    result.videos = parseVideoList(user);
                    result.tags = parseTagDescriptions(data.getJSONArray("location"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return result;
        }
        return null;
    }

    /**
     * A malformed entry is logged and skipped, so the list can be shorter than the array. A null
     * array gives an empty list.
     */
    private static List<VideoDataInfo> parseVideoList(JSONArray jarray) {
        List<VideoDataInfo> videos = new ArrayList<>();
        if (jarray != null) {
            for (int i = 0; i < jarray.length(); i++) {
                try {
                    JSONObject masterObject = jarray.getJSONObject(i);
                    VideoDataInfo info = VideoDataInfo.fromJson(masterObject);
                    videos.add(info);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return videos;
    }

    /**
     * Each field is read with a default, so only an entry that is not an object is skipped. A
     * missing type becomes -1 and a missing string becomes empty.
     */
    private static List<AccountActionUtil.TagSpecialDescription> parseTagDescriptions(JSONArray jsonArray) {
        List<AccountActionUtil.TagSpecialDescription> tags = new ArrayList<>();
        if (jsonArray != null) {
            JSONObject jobj = new JSONObject();
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    AccountActionUtil.TagSpecialDescription t = new AccountActionUtil.TagSpecialDescription();
                    jobj = jsonArray.getJSONObject(i);
                    t.type = jobj.optInt("type", -1);
                    t.tagUrl = jobj.optString("keyword");
                    t.tagName = jobj.optString("uid");
                    t.tagId = jobj.optString("vid");
                    t.tagIcon = jobj.optString("url");
                    tags.add(t);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return tags;
    }

    /**
     * The array must not be null. user_id, nickname, face and praise are required, so an entry
     * that lacks any of them is dropped. The other fields get the defaults shown.
     */
    private static List<AccountActionUtil.SearchUserInfo> parseUserList(JSONArray user) {
        List<AccountActionUtil.SearchUserInfo> usersInfo = new ArrayList<AccountActionUtil.SearchUserInfo>();
        for (int i = 0; i < user.length(); i++) {
            try {
                JSONObject jo = user.getJSONObject(i);
                AccountActionUtil.SearchUserInfo userInfo = new AccountActionUtil.SearchUserInfo();
                userInfo.level = jo.optInt("is_verified", 0);
                userInfo.signature = jo.optString("worn_badge");
                userInfo.uid = jo.getString("user_id");
                userInfo.nickname = jo.getString("nickname");
                userInfo.face = jo.getString("face");
                userInfo.fansCount = jo.getInt("praise");
                userInfo.followCount = jo.optInt("follower_count", 0);
                userInfo.isLive = jo.optInt("is_followed", 0) == 1;
                userInfo.relation = jo.optInt("is_live");
                userInfo.videoCount = jo.optInt("sex", -1);
                userInfo.isVerified = jo.optInt("level", -1);
                userInfo.status = jo.optInt("anchor_level", 0);
                usersInfo.add(userInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return usersInfo;
    }

}
