/*
 * Requests one page of friends from /livePk/getFriendList and parses it into a Result. The body
 * carries the video id, a page size of 50, the page number and the current user id. On status 200,
 * onRawResultContent copies totalNum and allowed from the data object, turns each entry of
 * data.list into a PKGameUserData, then passes the Result to setResultObject and returns 1.
 */
package com.cmcm.game.pkgame.net;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.game.pkgame.data.PKGameUserData;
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

public class PKGameGetFriendListMessage extends SessionManager.BaseSessionHttpMsg2 {
    private String videoId;
    private int pageSize = 50;
    private int pageNum = 1;

    public PKGameGetFriendListMessage(String videoId, int page, final AsyncActionCallback cb) {
        super(true);
        this.videoId = videoId;
        // The page size is set to 50 here whatever the caller wants, so the caller chooses only
        // the page number.
        this.pageSize = 50;
        this.pageNum = page;
        addSignature();
        setCallback(cb);
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/livePk/getFriendList";
    }

    @Override
    public String getPostTextParam() {
        Map<String, String> param = new HashMap<String, String>();
        param.put("vid", videoId);
        param.put("size", "" + pageSize);
        param.put("uid", "" + AccountManager.getInstance().getUserId());
        param.put("page", "" + pageNum);
        return SignatureGen.buildSignedParam(param);
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }

    @Override
    public int onRawResultContent(String content) {
        if (TextUtils.isEmpty(content)) return 2;
        try {
            JSONObject result = new JSONObject(content);
            int status = result.optInt("status");
            if (status != 200) return 2;
            JSONObject data = result.optJSONObject("data");
            Result friendsResult = new Result();
            friendsResult.totalNum = data.optInt("totalNum");
            friendsResult.allowed = data.optInt("allowed");
            JSONArray friendsArray = data.optJSONArray("list");
            // A missing or empty list leaves friends empty, but the Result is still set and the
            // call still returns 1.
            if (friendsArray != null && friendsArray.length() > 0) {
                for (int i = 0; i < friendsArray.length(); i += 1) {
                    PKGameUserData user = new PKGameUserData();
                    // Each line fetches the same element again; optString and optInt give an empty
                    // string or 0 for missing keys, while getJSONObject throws if an element is
                    // not an object, sending the whole page to the catch, which returns 2.
                    user.nickname = friendsArray.getJSONObject(i).optString("nickname");
                    user.uid = friendsArray.getJSONObject(i).optString("uid");
                    user.headUrl = friendsArray.getJSONObject(i).optString("headurl");
                    user.level = friendsArray.getJSONObject(i).optInt("level");
                    // sex arrives as a number but is stored as text, so 1 becomes "1" and a
                    // missing key becomes "0".
                    user.sex = friendsArray.getJSONObject(i).optInt("sex") + "";
                    user.diamonds = friendsArray.getJSONObject(i).optInt("diamonds");
                    user.watchNum = friendsArray.getJSONObject(i).optInt("watchnum");
                    user.anchorLevel = friendsArray.getJSONObject(i).optInt("anchorLevel");
                    friendsResult.friends.add(user);
                }
            }
            setResultObject(friendsResult);
            return 1;
        } catch (JSONException e) {
            e.printStackTrace();
            return 2;
        }
    }

    /**
     * friends starts as an empty list, so a page without a list still gives callers a non-null,
     * empty list.
     */
    public class Result {
        public int totalNum;
        public int allowed;
        public List<PKGameUserData> friends = new ArrayList<PKGameUserData>();
    }
}
