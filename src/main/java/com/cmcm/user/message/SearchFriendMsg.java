/*
 * Searches follow records by type and keyword, one page at a time, and turns the reply into an
 * AccountActionUtil.SearchResult. The constructor captures the current user's id from
 * AccountManager at creation, so tuid carries the user logged in at that moment. getGetTextParam
 * builds the query. onRawResultContent accepts only a reply with status 200 and a data object, and
 * hands the user array to parseSearchUsers.
 */
package com.cmcm.user.message;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.AccountActionUtil;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.account.SessionManager;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchFriendMsg extends SessionManager.BaseSessionHttpMsg2 {
    private String type;

    private String keyword;

    private int page;

    private int pageSize;

    private String selfUid;

    public SearchFriendMsg(String type, String keyword, int page, int pageSize, AsyncActionCallback callback) {
        super(false);
        this.type = type;
        this.keyword = keyword;
        this.page = page;
        this.pageSize = pageSize;
        this.selfUid = AccountManager.getInstance().getUserId();

        setCallback(callback);
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/follow/query";
    }

    @Override
    public Map<String, String> getGetTextParam() {
        Map<String, String> params = new HashMap<>();
        try {
            // String concatenation turns a null type into the text "null" rather than failing.
            params.put("type", "" + type);
            // The keyword is URL-encoded as UTF-8 before it is added; a null keyword makes encode
            // throw, and the empty catch then returns a map holding only type.
            keyword = URLEncoder.encode(keyword, "utf-8");
            params.put("keyword", keyword);
            params.put("page", "" + page);
            params.put("pagesize", "" + pageSize);
            params.put("tuid", selfUid);
        } catch (Exception e) {
        }

        return params;
    }

    @Override
    public String getPostTextParam() {
        return null;
    }

    @Override
    public int onRawResultContent(String s) {
        try {
            JSONObject root = new JSONObject(s);
            // getInt throws when status is missing or not a number, and the catch below turns that
            // into 2, as does any status other than 200.
            int status = root.getInt("status");
            if (status == 200) {
                JSONObject dataObject = root.getJSONObject("data");
                if (dataObject != null) {
                    AccountActionUtil.SearchResult result = null;
                    if (dataObject != null) {
                        result = new AccountActionUtil.SearchResult();
                        result.keyword = dataObject.optString("keyword");
                        // total is read from next_page with a default of 1, and nextKey from
                        // description; several fields here and in parseSearchUsers are read from
                        // keys whose names differ from the field names, so go by the key on each
                        // line.
                        result.total = dataObject.optInt("next_page", 1);
                        result.nextKey = dataObject
                                .optString("description", "");
                        JSONArray jArray = dataObject
                                .optJSONArray("data_info");
                        // A missing "data_info" array gives null here, which parseSearchUsers
                        // treats as an empty list.
                        result.users = parseSearchUsers(jArray);
                    }
                    setResultObject(result);
                    return 1;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 2;
    }

    private static List<AccountActionUtil.SearchUserInfo> parseSearchUsers(
            JSONArray jArray) {
        List<AccountActionUtil.SearchUserInfo> users = new ArrayList<AccountActionUtil.SearchUserInfo>();
        if (jArray == null) {
            return users;
        }
        // Each element is parsed on its own: if one lacks user_id, nickname or face, getString
        // throws, that user is skipped and the loop goes on, so three elements with one bad entry
        // give a list of two.
        for (int i = 0; i < jArray.length(); i++) {
            try {
                JSONObject obj = jArray.getJSONObject(i);
                AccountActionUtil.SearchUserInfo user = new AccountActionUtil.SearchUserInfo();
                user.level = obj.optInt("is_verified", 0);
                user.uid = obj.getString("user_id");
                user.nickname = obj.getString("nickname");
                user.face = obj.getString("face");
                user.followCount = obj.optInt("follower_count", 0);
                user.isLive = (obj.optInt("is_followed", 0) == 1);
                user.videoCount = obj.optInt("sex", -1);
                user.relation = obj.optInt("is_live");
                user.isVerified = obj.optInt("level", -1);
                users.add(user);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return users;
    }
}
