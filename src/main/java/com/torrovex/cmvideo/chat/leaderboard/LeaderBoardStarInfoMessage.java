/*
 * Asks the getStarsEntrance endpoint for a video's star-entrance position and parses data.pos_info
 * into a Result. Unlike the rank message, it ignores the status field, so any reply carrying a
 * data.pos_info object counts as success and returns 1; every other reply returns 2. The POST body
 * holds video_uid and videoid signed by SignatureGen.
 */
package com.torrovex.cmvideo.chat.leaderboard;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LeaderBoardStarInfoMessage extends SessionManager.BaseSessionHttpMsg2{

    /**
     * Unlike the rank message, it calls neither addSignature() nor setCanBatch; the ids are
     * assigned before build().
     */
    public LeaderBoardStarInfoMessage(String videoId, String videoUid, AsyncActionCallback callback) {
        super(false);
        this.videoId = videoId;
        this.videoUid = videoUid;
        setCallback(callback);
        build();
    }

    private String videoId;
    private String videoUid;

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/Host/getStarsEntrance";
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }

    @Override
    public String getPostTextParam() {
        HashMap<String, String> map = new HashMap();
        map.put("video_uid", videoUid);
        map.put("videoid", videoId);
        return SignatureGen.signParams(map);
    }

    @Override
    public int onRawResultContent(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) {
            return 2;
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            JSONObject jsonData = jsonObject.optJSONObject("data");
            if (jsonData != null) {
                JSONObject itemJson = jsonData.optJSONObject("pos_info");
                if (itemJson != null){
                    // Absent keys become 0 for numbers and "" for strings.
                    Result result = new Result();
                    result.posType = itemJson.optInt("pos_type");
                    result.position = itemJson.optInt("position");
                    result.countdown = itemJson.optInt("countdown");
                    result.rank = itemJson.optString("rank");
                    result.link = itemJson.optString("link");
                    result.image = itemJson.optString("image");
                    result.starsNum = itemJson.optInt("stars_num");
                    setResultObject(result);
                    return 1;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 2;
    }

    /**
     * A non-static inner class, so each Result keeps a reference to the message that created it.
     * The private fields are readable only inside this message, while position and rank are public
     * and link and starsNum are visible within this package.
     */
    public class Result {
        private int posType;
        public int position;
        private int countdown;
        public String rank;
        String link;
        private String image;
        int starsNum;
    }
}
