/*
 * Requests a video's anchor leaderboard from the getTops endpoint and turns the reply into a
 * LeaderBoardInfo. The constructor stores the video id and broadcaster uid, configures the base
 * session message, then calls build(). The POST body is those two ids signed by SignatureGen.
 * onRawResultContent parses rank_list, box_list and pos_info from data, stores the result object
 * and returns 1 on success, or 2 for any other reply.
 */
package com.torrovex.cmvideo.chat.leaderboard;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;
import com.ralviria.recordlib.service.util.LogHelper;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeaderBoardRankInfoMessage  extends SessionManager.BaseSessionHttpMsg2{

    /**
     * Assigns both ids before the base-class setup calls, then marks the request batchable, a step
     * the star-entrance message leaves out.
     */
    public LeaderBoardRankInfoMessage(String videoId, String videoUid, AsyncActionCallback callback) {
        super(false);
        this.videoId = videoId;
        this.videoUid = videoUid;
        addSignature();
        setCallback(callback);
        setCanBatch(true);
        build();
    }

    private String videoId;
    private String videoUid;

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/Host/getTops";
    }

    @Override
    public Map<String, String> getGetTextParam() {
        // No query parameters are sent; both ids travel in the signed POST body instead.
        return null;
    }

    @Override
    public String getPostTextParam() {
        // The map with keys videoid and video_uid goes to SignatureGen.signParams, and the string
        // it returns becomes the body.
        HashMap<String, String> map = new HashMap();
        map.put("videoid", videoId);
        map.put("video_uid", videoUid);
        return SignatureGen.signParams(map);
    }

    @Override
    public int onRawResultContent(String jsonStr) {
        LogHelper.d("LeaderBoardRankInfoMsg","onRawResultContent = " + jsonStr);
        new StringBuilder("LeaderBoardRankInfoMessage :: onRawResultContent() params:")
                .append(" content = [")
                .append(jsonStr)
                .append("]");

        if (TextUtils.isEmpty(jsonStr)) {
            return 2;
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            int code = jsonObject.optInt("status");
            if (code == 200) {
                // 成功
                JSONObject jsonData = jsonObject.optJSONObject("data");
                if (jsonData != null) {
                    // 榜单信息
                    ArrayList<ContributionUserInfo> contributionUserInfos = new ArrayList<>();
                    LeaderBoardInfo leaderBoardInfo = new LeaderBoardInfo();
                    // A missing rank_list leaves an empty list, and entries that are not objects
                    // are skipped instead of failing the parse.
                    JSONArray jsonArray = jsonData.optJSONArray("rank_list");
                    JSONObject itemObj;
                    // 榜单
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            itemObj = jsonArray.optJSONObject(i);
                            if (itemObj == null) {
                                continue;
                            }
                            ContributionUserInfo userInfo = new ContributionUserInfo();
                            // Absent keys become 0 for numbers and "" for strings.
                            userInfo.rank = itemObj.optInt("rank");
                            userInfo.uid = itemObj.optString("uid");
                            userInfo.nickname = itemObj.optString("nickname");
                            userInfo.face = itemObj.optString("face");
                            userInfo.level = itemObj.optInt("level");
                            userInfo.anchorLevel = itemObj.optInt("anchor_level");
                            userInfo.diamondNum = itemObj.optInt("diamond_num");
                            contributionUserInfos.add(userInfo);
                        }
                    }
                    leaderBoardInfo.contributionList = contributionUserInfos;
                    // 宝箱倒计时
                    ArrayList<BoxInfo> boxInfos = new ArrayList<>();
                    jsonArray = jsonData.optJSONArray("box_list");
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            itemObj = jsonArray.optJSONObject(i);
                            if (itemObj == null) {
                                continue;
                            }
                            BoxInfo info = new BoxInfo();
                            info.boxId = itemObj.optString("box_id");
                            // The server names differ from the field names here: box_diamond_num
                            // fills totalCoin and box_countdown fills leftTime.
                            info.totalCoin = itemObj.optInt("box_diamond_num");
                            info.leftTime = itemObj.optInt("box_countdown");
                            boxInfos.add(info);
                        }
                    }
                    leaderBoardInfo.boxList = boxInfos;
                    // 排名排行
                    itemObj = jsonData.optJSONObject("pos_info");
                    // Without pos_info the reply still counts as success, with rank, tip and the
                    // other strings left null and the ints at 0. anchorId is never set by this
                    // parser.
                    if (itemObj != null) {
                        leaderBoardInfo.rank = itemObj.optString("rank");
                        // rank_info falls back to "" when absent; the other optString calls do the
                        // same by default.
                        leaderBoardInfo.tip = itemObj.optString("rank_info", "");
                        leaderBoardInfo.anchorLevel = itemObj.optInt("anchor_level");
                        leaderBoardInfo.homePosition = itemObj.optInt("position");
                        leaderBoardInfo.rankType = itemObj.optInt("pos_type");
                        leaderBoardInfo.lastRankType = itemObj.optInt("last_pos_type");
                        leaderBoardInfo.rankLeftTime = itemObj.optInt("first_surplus_time");
                        leaderBoardInfo.boxLeftTime = itemObj.optInt("box_surplus_time");
                        leaderBoardInfo.linkUrl = itemObj.optString("link");
                        leaderBoardInfo.actId = itemObj.optString("activity_id");
                        leaderBoardInfo.actType = itemObj.optInt("gift_tab");
                    }
                    // The result object is stored before returning 1, so a success always carries
                    // a LeaderBoardInfo.
                    setResultObject(leaderBoardInfo);
                    return 1;
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 2;
    }
}
