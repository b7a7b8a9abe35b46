/*
 * Fetches one page of users from the tqavList endpoint for the invite list, paged by page number
 * with a fixed page size, and parses the reply into a RecentResult. It never reads a status field:
 * any reply holding a "data" object counts as success, is stored with setResultObject and returns
 * 1, while JSON errors return 2.
 */
package com.torrovex.cmvideo.chat.vcall.sevencontrol.invite;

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

public class InviteRecentMessage extends SessionManager.BaseSessionHttpMsg2 {

    private int page;
    private String vid;

    public InviteRecentMessage(int page, String vid, AsyncActionCallback cb) {
        super(false);
        setCallback(cb);
        this.page = page;
        this.vid = vid;
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/liveFriends/tqavList";
    }

    @Override
    public String getPostTextParam() {
        return null;
    }

    @Override
    public Map<String, String> getGetTextParam() {
        Map<String ,String> map = new HashMap<>();
        // Page size is fixed at 40, and page goes as its decimal text, so page 3 is sent as "3".
        map.put("page_size","40");
        map.put("page", page + "");
        map.put("vid", vid);
        return map;
    }

    @Override
    public int onRawResultContent(String r) {
        try {
            JSONObject json = new JSONObject(r);
            RecentResult result = new RecentResult();
            List<VcallInviteAdapter.User> users = new ArrayList<>();
            // A null or empty response throws inside new JSONObject, which is caught and returned
            // as 2, and so is a response without "data".
            JSONObject data = json.getJSONObject("data");
            // remaincount reads as 0 when the key is absent.
            result.remainCount = data.optInt("remaincount");
            JSONArray listArray = data.optJSONArray("list");
            // A missing "list" leaves the user list empty and still returns 1.
            if (listArray != null) {
                for (int i = 0; i < listArray.length(); i++) {
                    // Entries for which fromJson returns null are dropped.
                    VcallInviteAdapter.User f = VcallInviteAdapter.User.fromJson(listArray.optJSONObject(i));
                    if (f != null) {
                        users.add(f);
                    }
                }
            }
            result.list = users;
            setResultObject(result);
            return 1;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 2;
    }

    public static class RecentResult {
        public int remainCount;
        public List<VcallInviteAdapter.User> list = new ArrayList<>();
    }
}
