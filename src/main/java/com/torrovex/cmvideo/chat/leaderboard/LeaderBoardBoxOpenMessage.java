/*
 * Builds the signed POST request that opens a leaderboard box for a given video, owner id and box
 * id, and parses the server reply into a BoxOpenResult. Parsing returns 1 after setResultObject
 * when the reply has status 200 and a data object, and 2 on every other path.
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

public class LeaderBoardBoxOpenMessage extends SessionManager.BaseSessionHttpMsg2 {

    private String videoId;
    private String videoUid;
    private String boxId;

    /**
     * The ids are stored before addSignature and build run, so every later read by
     * getPostTextParam sees them.
     */
    public LeaderBoardBoxOpenMessage(String videoid, String uid, String boxId, AsyncActionCallback callback) {
        super(true);
        this.videoId = videoid;
        this.videoUid = uid;
        this.boxId = boxId;
        addSignature();
        setCallback(callback);
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl()+"/Host/openBox";
    }

    @Override
    public String getPostTextParam() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("videoid", videoId);
        map.put("video_uid", videoUid);
        map.put("box_id", boxId);

        // The map keys are the parameter names under which the three ids are sent.
        return SignatureGen.getSignedParam(map);
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }

    @Override
    public int onRawResultContent(String content) {
        if (TextUtils.isEmpty(content)) {
            return 2;
        }
        try {
            JSONObject json_data = new JSONObject(content);
            // optInt yields 0 when status is missing or not a number, so such replies fall into
            // the failure branch.
            int status = json_data.optInt("status");
            if (status == 200) {
                JSONObject data = json_data.optJSONObject("data");
                if (data == null) {
                    return 2;
                }
                BoxOpenResult result = new BoxOpenResult();
                // optString and optInt fall back to an empty string and 0, so a missing
                // get_diamond_num reads as 0, which the result dialog shows as an empty box. For
                // example {"status":200,"data":{"get_diamond_num":5}} gives getDiamondNum 5,
                // remainGold 0, no lucky user or sponsor, and returns 1.
                result.link = data.optString("link");
                result.getDiamondNum = data.optInt("get_diamond_num");
                result.boxDiamondNum = data.optInt("box_diamond_num");
                result.remainGold = data.optInt("remainGold");
                // Taken from the request, not the reply, so it is set even when the reply omits
                // any box id.
                result.boxId = this.boxId;

                JSONObject luckyUserData = data.optJSONObject("lucky_star");
                if (luckyUserData != null) {
                    BoxOpenResult.LuckyUserInfo luckyUserInfo = new BoxOpenResult.LuckyUserInfo();
                    luckyUserInfo.uid = luckyUserData.optString("uid");
                    luckyUserInfo.face = luckyUserData.optString("face");
                    luckyUserInfo.nickname = luckyUserData.optString("nickname");
                    luckyUserInfo.diamondNum = luckyUserData.optInt("diamond_num");
                    result.luckyUser = luckyUserInfo;
                }

                // Without sponsor_info the sponsor fields stay null, and the result dialog then
                // hides the sponsor link.
                JSONObject sponsorData = data.optJSONObject("sponsor_info");
                if (sponsorData != null) {
                    result.sponsorFace = sponsorData.optString("face");
                    result.sponsorNickname = sponsorData.optString("nickname");
                    result.sponsorLink = sponsorData.optString("link");
                    result.sponsorUid = sponsorData.optString("uid");
                }

                setResultObject(result);
                return 1;
            } else {
                return 2;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return 2;
        }
    }
}
