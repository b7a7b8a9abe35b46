/*
 * Loads the users who liked an item from /like/getlist, sending sid and time as query values. The
 * response becomes a single InsDetailsBo whose friends are AnchorFriend entries and whose
 * friendCount is the server's total. Only a 400 status or a parse error returns 2.
 */
package com.cmcm.user.personal.request;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.AnchorFriend;
import com.cmcm.user.account.SessionManager;
import com.cmcm.user.personal.bo.InsDetailsBo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LikeListMessage extends SessionManager.BaseSessionHttpMsg2 {
    private String sid;
    private long time;

    public LikeListMessage(String sid, long time, AsyncActionCallback asyncActionCallback) {
        super(false);
        this.sid = sid;
        this.time = time;
        setCallback(asyncActionCallback);
        build();
    }

    /**
     * Leaves sid null and time 0 and does not call build().
     */
    protected LikeListMessage() {
        super(false);
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/like/getlist";
    }

    @Override
    public String getPostTextParam() {
        return null;
    }

    @Override
    public Map<String, String> getGetTextParam() {
        Map hashMap = new HashMap();
        // Both values are turned into text, so a null sid is sent as "null".
        hashMap.put("sid", "" + this.sid);
        hashMap.put("time", "" + this.time);
        return hashMap;
    }

    @Override
    public int onRawResultContent(String response) {
        try {
            JSONObject responseJson = new JSONObject(response);
            // Only 400 counts as failure; other statuses go on to parse data. A non-numeric or
            // missing status throws NumberFormatException, which is caught and returns 2.
            if (Integer.parseInt(responseJson.optString("status")) == 400) {
                return 2;
            }
            InsDetailsBo insDetailsBo = new InsDetailsBo();
            List arrayList = new ArrayList();
            // getJSONObject throws when "data" is missing or not an object, giving 2.
            JSONObject dataJson = responseJson.getJSONObject("data");
            JSONArray optJSONArray = dataJson.optJSONArray("list");
            // friendCount reports this server total, not the size of the parsed list.
            int optInt = dataJson.optInt("total");
            if (optJSONArray != null) {
                for (int i = 0; i < optJSONArray.length(); i++) {
                    JSONObject itemJson = optJSONArray.getJSONObject(i);
                    // parseFromJson builds the base entry; time and relation are then read from
                    // the same item.
                    AnchorFriend friend = AnchorFriend.parseFromJson(itemJson);
                    friend.lastActiveTime = itemJson.optLong("time");
                    int relation = itemJson.optInt("relation");
                    // relation 50001 or 50008 sets ship 1; any other value, including 0 when
                    // absent, sets 0.
                    if (50001 == relation || 50008 == relation) {
                        friend.ship = 1;
                    } else {
                        friend.ship = 0;
                    }
                    if (friend != null) {
                        arrayList.add(friend);
                    }
                }
            }
            insDetailsBo.friends = arrayList;
            insDetailsBo.friendCount = optInt;
            setResultObject(insDetailsBo);
            return 1;
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
            return 2;
        }
    }
}
