/*
 * Fetches the logged-in user's two-way relation list from the follow API and flattens the JSON
 * reply into one list that mixes localized section heading strings with AnchorFriend entries. The
 * constructor sets the callback, batching and a single retry and then calls build(). getBaseUrl
 * and getPostTextParam supply the request, and onRawResultContent parses the reply and stores the
 * list with setResultObject. Sections are always appended in the fixed order registered, login,
 * played.
 */
package com.cmcm.user.guide.message;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.BloodEyeApplication;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.account.AnchorFriend;
import com.cmcm.user.account.SessionManager;
import com.cmcm.user.login.presenter.ILoginRunner;
import com.torrovex.cmvideo.chat.SignatureGen;
import com.live.royal.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 双向关系列表
 */
public class ReverseRelationMessage extends SessionManager.BaseSessionHttpMsg2 {

    /**
     * Only the constructor assigns this, always to 2, so every non-empty section gets its heading
     * string.
     */
    private int relationType;

    public ReverseRelationMessage(AsyncActionCallback callback) {
        super(false);
        setCallback(callback);
        relationType = 2;
        setCanBatch(true);
        setRetry(1);
        // build() runs after relationType and all request options are set.
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/follow/reverseRelation";
    }

    @Override
    public String getPostTextParam() {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        // The only parameter is the current user's id under "tuid"; SignatureGen.sign turns the
        // map into the POST body text.
        hashMap.put("tuid", AccountManager.getInstance().getUserId());
        return SignatureGen.sign(hashMap);
    }

    @Override
    public Map<String, String> getGetTextParam() {
        // No query parameters are sent; all input goes in the signed POST body.
        return null;
    }

    /**
     * Returns 1 on success and 2 when the body is not valid JSON or lacks the "data" object.
     */
    @Override
    public int onRawResultContent(String s) {
        try {
            JSONObject jsonObject = new JSONObject(s);
            // Elements are either String headings or AnchorFriend items, so readers must check
            // each element's type. Example: registered has 2 entries, login is empty and played
            // has 1, giving [register heading, friend type 1, friend type 1, broadcast heading,
            // friend type 2].
            List<Object> list = new ArrayList<Object>();
            JSONObject data = jsonObject.optJSONObject("data");
            if (data == null) {
                return 2;
            }
            // A missing or non-array section is skipped, and an empty array adds neither a heading
            // nor entries.
            if (data.optJSONArray("registered") != null) {
                JSONArray registered = data.optJSONArray("registered");
                if (relationType == 2 && registered.length() > 0) {
                    list.add(BloodEyeApplication.getInstance().getString(R.string.friend_register));
                }
                for (int i = 0; i < registered.length(); i++) {
                    AnchorFriend anchorFriend = new AnchorFriend();
                    // getJSONObject throws JSONException if an element is not an object, which
                    // ends the whole parse with 2 and no result set.
                    anchorFriend.accountInfo = parseAccount(registered.getJSONObject(i));
                    anchorFriend.status = 0;
                    // Type codes differ from section order: registered is 1, login is 3, played is
                    // 2.
                    anchorFriend.type = 1;
                    list.add(anchorFriend);
                }
            }

            if (data.optJSONArray("login") != null) {
                JSONArray login = data.optJSONArray("login");
                if (relationType == 2 && login.length() > 0) {
                    list.add(BloodEyeApplication.getInstance().getString(R.string.friend_login));
                }
                for (int i = 0; i < login.length(); i++) {
                    AnchorFriend anchorFriend = new AnchorFriend();
                    anchorFriend.accountInfo = parseAccount(login.getJSONObject(i));
                    anchorFriend.status = 0;
                    anchorFriend.type = 3;
                    list.add(anchorFriend);
                }
            }

            if (data.optJSONArray("played") != null) {
                JSONArray played = data.optJSONArray("played");
                if (relationType == 2 && played.length() > 0) {
                    list.add(BloodEyeApplication.getInstance().getString(R.string.friend_broadcast));
                }
                for (int i = 0; i < played.length(); i++) {
                    AnchorFriend anchorFriend = new AnchorFriend();
                    anchorFriend.accountInfo = parseAccount(played.getJSONObject(i));
                    anchorFriend.status = 0;
                    anchorFriend.type = 2;
                    list.add(anchorFriend);
                }
            }
            // Reached even when all three sections are absent, so a result of 1 can carry an empty
            // list.
            setResultObject(list);
            return 1;

        } catch (JSONException e) {
            e.printStackTrace();
            return 2;
        }
    }

    /**
     * Absent fields fall back to the org.json defaults: an empty string for optString and 0 for
     * optInt.
     */
    private static AccountInfo parseAccount(JSONObject jsonObject) {
        AccountInfo accountInfo = new AccountInfo();
        accountInfo.userId = jsonObject.optString("uid");
        accountInfo.nickname = jsonObject.optString("nickname");
        accountInfo.followerCount = jsonObject.optInt("fans");
        accountInfo.face = jsonObject.optString("face");
        accountInfo.isVerified = jsonObject.optInt("is_verified");
        accountInfo.createTime = jsonObject.optInt("level");
        accountInfo.prefix = jsonObject.optString("thirdname");
        accountInfo.loginType = new ILoginRunner.LOGIN_TYPE(jsonObject.optInt("bindtype"));
        return accountInfo;
    }
}
