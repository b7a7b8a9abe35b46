/*
 * Loads a page of the current user's friends, with ship values, from /follow/getFriendListShip.
 * Page index and size come from the caller. A 200 response becomes a list of AnchorFriend objects,
 * each wrapping a new AccountInfo. An empty body, any other status or malformed JSON returns 2.
 */
package com.cmcm.user.personal.request;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.account.AnchorFriend;
import com.cmcm.user.account.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMutualFriendMessage extends SessionManager.BaseSessionHttpMsg2 {
    private int pageIndex;
    private int pageSize;

    public GetMutualFriendMessage(AsyncActionCallback asyncActionCallback, int pageIndex, int pageSize) {
        super(false);
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
        setCallback(asyncActionCallback);
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/follow/getFriendListShip";
    }

    @Override
    public String getPostTextParam() {
        return null;
    }

    @Override
    public Map<String, String> getGetTextParam() {
        Map hashMap = new HashMap();
        hashMap.put("page_index", "" + this.pageIndex);
        hashMap.put("page_size", "" + this.pageSize);
        // access_token and tuid both carry the user id read from AccountManager at build time.
        hashMap.put("access_token", AccountManager.getInstance().getUserId());
        hashMap.put("tuid", AccountManager.getInstance().getUserId());
        return hashMap;
    }

    @Override
    public int onRawResultContent(String response) {
        if (TextUtils.isEmpty(response)) {
            return 2;
        }
        try {
            JSONObject responseJson = new JSONObject(response);
            // optInt gives 0 for a missing status, so only an explicit 200 passes.
            if (responseJson.optInt("status") != 200) {
                return 2;
            }
            // A missing or non-array data leaves this null and yields success with an empty list,
            // not a failure.
            JSONArray optJSONArray = responseJson.optJSONArray("data");
            List arrayList = new ArrayList();
            if (optJSONArray != null) {
                for (int index = 0; index < optJSONArray.length(); index++) {
                    JSONObject optJSONObject = optJSONArray.optJSONObject(index);
                    AnchorFriend anchorFriend = new AnchorFriend();
                    AccountInfo accountInfo = new AccountInfo();
                    accountInfo.userId = optJSONObject.optString("uid");
                    // A non-empty uname wins; otherwise nickname is used, so
                    // {"uname":"","nickname":"x"} gives "x".
                    if (TextUtils.isEmpty(optJSONObject.optString("uname"))) {
                        accountInfo.nickname = optJSONObject.optString("nickname");
                    } else {
                        accountInfo.nickname = optJSONObject.optString("uname");
                    }
                    // createTime takes the "level" value, read as a long.
                    accountInfo.createTime = optJSONObject.optLong("level");
                    accountInfo.face = optJSONObject.optString("face");
                    accountInfo.sex = optJSONObject.optString("sex");
                    accountInfo.isVerified = optJSONObject.optInt("is_verified");
                    accountInfo.relation = optJSONObject.optInt("relation");
                    accountInfo.wornBadge = optJSONObject.optString("worn_badge");
                    // ship is kept on the AnchorFriend itself, outside its AccountInfo.
                    anchorFriend.ship = optJSONObject.optInt("ship");
                    anchorFriend.accountInfo = accountInfo;
                    arrayList.add(anchorFriend);
                }
            }
            setResultObject(arrayList);
            return 1;
        } catch (JSONException e) {
            e.printStackTrace();
            return 2;
        }
    }
}
