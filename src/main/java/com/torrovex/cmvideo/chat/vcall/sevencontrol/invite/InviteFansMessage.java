/*
 * Requests one page of users for the video-call invite list from the server and turns the JSON
 * reply into a FansResult. The reply carries its own offset, role and next flag, so the caller
 * pages by feeding those back into a new message. The constructor sets the callback and the fields
 * and then calls build(). On status 200 the parsed result is stored with setResultObject and 1 is
 * returned; every other path returns 2.
 */
package com.torrovex.cmvideo.chat.vcall.sevencontrol.invite;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.ui.VcallInviteAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InviteFansMessage extends SessionManager.BaseSessionHttpMsg2 {

    private String role;
    private String offset;
    private String vid;

    public InviteFansMessage(String vid,String role, String offset, AsyncActionCallback cb) {
        super(false);
        setCallback(cb);
        this.role = role;
        this.offset = offset;
        this.vid = vid;
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/liveFriends/niceList";
    }

    @Override
    public String getPostTextParam() {
        return null;
    }

    @Override
    public Map<String, String> getGetTextParam() {
        Map<String ,String> map = new HashMap<>();
        // Page size is fixed at 40; offset, role and vid are put into the map exactly as passed,
        // null included.
        map.put("limit",40+"");
        map.put("offset",offset);
        map.put("role",role);
        map.put("vid",vid);
        return map;
    }

    @Override
    public int onRawResultContent(String r) {
        // A null or empty body returns 2 before any parsing.
        if (TextUtils.isEmpty(r)) {
            return 2;
        }
        try {
        JSONObject recordJson = new JSONObject(r);
        int statusCode = recordJson.optInt("status");
        if (statusCode == 200){
            JSONObject dataJson = recordJson.optJSONObject("data");
            FansResult result = new FansResult();
            JSONArray array = dataJson.optJSONArray("list");
            List<VcallInviteAdapter.User> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                Object item = array.optJSONObject(i);
                VcallInviteAdapter.User user = VcallInviteAdapter.User.fromJson((JSONObject) item);
                // Entries for which fromJson returns null are skipped, so the list can be shorter
                // than the array.
                if (user != null) {
                    list.add(user);
                }
            }
            result.list = list;
            // true 1 false 0
            boolean hasNext = dataJson.optInt("next") == 1;
            result.hasNext = hasNext;
            result.role = dataJson.optString("role");
            // This offset, with the role above, is what the next page request should send.
            result.offset = dataJson.optString("offset");
            result.remainCount = dataJson.optInt("remaincount");
            setResultObject(result);
            return 1;
        }else {
            return 2;
        }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 2;
    }

    public static class FansResult{
        public List<VcallInviteAdapter.User> list = new ArrayList<>();
        public boolean hasNext;
        public String role;
        public String offset;
        public int remainCount;
    }
}
