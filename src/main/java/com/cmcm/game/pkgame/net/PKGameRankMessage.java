/*
 * Fetches the contributor list for one livePk round. The video id, PK id and user id go out as
 * plain GET parameters, with no POST body. The data array of a status-200 reply becomes a list of
 * Supporter objects, which is handed to setResultObject, and the method returns 1. An empty body,
 * any other status or malformed JSON returns 2.
 */
package com.cmcm.game.pkgame.net;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * description：PK贡献帮处理逻辑
 */

public class PKGameRankMessage extends SessionManager.BaseSessionHttpMsg2 {

    private String videoId;
    private String pkId;
    private String vuid;
    private int count = 0;

    public PKGameRankMessage(String videoId, String pkId, String vuid, AsyncActionCallback callback) {
        super(true);
        this.videoId = videoId;
        this.vuid = vuid;
        this.pkId = pkId;
        addSignature();
        setCallback(callback);
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/livePk/pkSupport";
    }


    @Override
    public String getPostTextParam() {
        // The null POST text pairs with the GET map below, so all three ids travel in the query.
        return null;
    }

    @Override
    public Map<String, String> getGetTextParam() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("vid", videoId);
        map.put("pkid", pkId);
        map.put("vuid", vuid);
        return map;
    }

    @Override
    public int onRawResultContent(String json) {
        if (TextUtils.isEmpty(json)) {
            return 2;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            int status = jsonObject.optInt("status");
            if (status == 200) {
                // A missing or non-array data field leaves supportersData null, and the empty list
                // is still published with result 1.
                JSONArray supportersData = jsonObject.optJSONArray("data");
                List<Supporter> supporters = new ArrayList<>();
                if (supportersData != null) {
                    // Entries keep the server's order, and each array element becomes one
                    // Supporter.
                    for (int i = 0; i < supportersData.length(); i++) {
                        JSONObject supporterObj = supportersData.optJSONObject(i);
                        Supporter supporter = new Supporter();
                        supporter.uid = supporterObj.optString("uid");
                        supporter.nickname = supporterObj.optString("nickname");
                        supporter.face = supporterObj.optString("face");
                        // Only a relation value of exactly 1 becomes true; a missing value reads
                        // as 0 and so gives false.
                        supporter.relation = supporterObj.optInt("relation") == 1;
                        // checked starts false for every parsed entry, and nothing in this class
                        // sets it afterwards.
                        supporter.checked = false;
                        supporters.add(supporter);
                    }
                }
                setResultObject(supporters);
                return 1;
            } else {
                return 2;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return 2;
        }
    }

    /**
     * Because it is static, Supporter can be created and held without a PKGameRankMessage
     * instance.
     */
    public static class Supporter{
        public String uid;
        public String nickname;
        public String face;
        public boolean relation;
        public boolean checked;
    }
}
