/*
 * Builds the GET request that fetches a video's break game settings and parses the JSON reply into
 * a Result. BreakGameManager receives that Result through the callback passed in.
 */
package com.cmcm.game.breakgame;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BreakGameMessage extends SessionManager.BaseSessionHttpMsg2 {

    private String videoId;

    public BreakGameMessage(String videoId, AsyncActionCallback callback) {
        super(false);
        this.videoId = videoId;
        setCallback(callback);
        setCanBatch(true);
        this.build();
    }

    @Override
    public String getBaseUrl() {
        // The request goes to the API base URL, with videoId as its only query parameter and no
        // POST body.
        return ServerAddressUtils.getApiBaseUrl() + "/breakGame/info";
    }

    @Override
    public String getPostTextParam() {
        return null;
    }

    @Override
    public Map<String, String> getGetTextParam() {
        Map<String, String> getMap = new HashMap<>();
        getMap.put("videoId", videoId);
        return getMap;
    }

    @Override
    public int onRawResultContent(String rawdata) {
        // Returns 2 for an empty body, a JSON error or a missing data object. It returns 1 only
        // after a Result has been stored with setResultObject.
        if (TextUtils.isEmpty(rawdata)) {
            return 2;
        }
        try {
            JSONObject jsonObject = new JSONObject(rawdata);
            Result result = null;

            // getJSONObject throws JSONException when data is absent, which lands in the catch and
            // returns 2.
            JSONObject jsonObject1 = jsonObject.getJSONObject("data");
            if (jsonObject1 != null) {
                result = new Result();
                // Flags arrive as integers and only 1 counts as true; a missing curLife reads as
                // 0.
                result.hasActive = jsonObject1.optInt("hasActive", 0) == 1;
                result.curLife = jsonObject1.optInt("curLife");
                // These defaults are per-level amounts; BreakGameManager sums them into the
                // cumulative limits 500, 1500 and 4500.
                result.level1 = jsonObject1.optInt("level1", 500);
                result.level2 = jsonObject1.optInt("level2", 1000);
                result.level3 = jsonObject1.optInt("level3", 3000);
                result.gameIcon1 = jsonObject1.optString("gameIcon1");
                result.gameIcon2 = jsonObject1.optString("gameIcon2");
                result.gameIcon3 = jsonObject1.optString("gameIcon3");
                result.detailUrl = jsonObject1.optString("detailUrl");
                result.endShow = jsonObject1.optInt("endShow", 0) == 1;
            }
            if (result != null) {
                setResultObject(result);
                return 1;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 2;
    }

    public static class Result {
        public boolean hasActive;// true 有破冰活动
        public int curLife;// 当前血量
        public int level1;// Lv.1等级总血量
        public int level2;// Lv.2等级总血量
        public int level3;// Lv.3等级总血量

        public String gameIcon1;// lv.1等级的游戏icon
        public String gameIcon2;// lv.2等级的游戏icon
        public String gameIcon3;// lv.3等级的游戏icon
        public String detailUrl;// 跳转详情页url
        public boolean endShow;// true 击碎冰块有动画，否则结束时消失
    }

}
