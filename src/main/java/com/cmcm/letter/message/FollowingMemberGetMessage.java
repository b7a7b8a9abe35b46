/*
 * Fetches one page of the accounts a user follows. The constructor stores the uid, the "from"
 * value and the page size, then sets the callback, adds a signature and builds the request. On a
 * 200 reply, each entry of data.following becomes a UserInfo. The list and the reply's "from"
 * value go into a TimeUserBo, which is handed back through setResultObject before returning 1. Any
 * other reply, an empty response or a JSON parse error returns 2.
 */
package com.cmcm.letter.message;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.letter.data.UserInfo;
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

public class FollowingMemberGetMessage extends SessionManager.BaseSessionHttpMsg2 {
    private String uid;
    private int pageSize;
    private String from;

    public FollowingMemberGetMessage(String uid, String from, int size, AsyncActionCallback cb) {
        super(false);
        this.uid = uid;
        this.pageSize = size;
        this.from = from;

        setCallback(cb);
        addSignature();
        build();

    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getFollowingUrl();
    }

    @Override
    public String getPostTextParam() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("uid", uid);
        map.put("from", from);
        // The page size is sent as its decimal string, so 20 becomes "20".
        map.put("pagesize", "" + pageSize);

        return SignatureGen.sign(map);
    }

    @Override
    public int onRawResultContent(String responseString) {
        if (TextUtils.isEmpty(responseString)) {
            return 2;
        }

        try {
            JSONObject response = new JSONObject(responseString);
            int status = response.optInt("status");
            if (status == 200) {
                JSONObject bodyNode = response.optJSONObject("data");
                TimeUserBo timeUserBo = new TimeUserBo();
                // optString yields an empty string when the key is absent, which replaces
                // TimeUserBo's default of "0".
                timeUserBo.from = bodyNode.optString("from");
                JSONArray users = bodyNode.optJSONArray("following");

                List<UserInfo> userList = new ArrayList<>();
                int length = users.length();
                // Each entry is read field by field; a missing number becomes 0 and a missing
                // string becomes "".
                for (int i = 0; i < length; i++) {
                    UserInfo userinfo = new UserInfo();
                    userinfo.userNickName = users.optJSONObject(i).optString("name");
                    userinfo.userId = users.optJSONObject(i).optString("uid");
                    userinfo.level = users.optJSONObject(i).optInt("level");
                    userinfo.icon = users.optJSONObject(i).optString("avatar");
                    // userType and followStatus are fixed values set on every entry, not read from
                    // the reply.
                    userinfo.userType = 1;
                    userinfo.followStatus = 50001;
                    userinfo.verifyType = users.optJSONObject(i).optInt("is_verified");
                    userinfo.wornBadge = users.optJSONObject(i).optString("worn_badge");
                    userinfo.userSex = users.optJSONObject(i).optInt("sex");
                    userList.add(userinfo);
                }
                timeUserBo.users = userList;
                setResultObject(timeUserBo);
                return 1;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 2;
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }

    /**
     * Result holder handed to the callback. Until it is filled in, it holds an empty list and a
     * from of "0".
     */
    public static class TimeUserBo {
        public List<UserInfo> users = new ArrayList<UserInfo>();
        public String from = "0";
    }
}
