/*
 * Sends a mall draw request for an activity id and a draw count, then parses the response into a
 * Result holding the returned gold and a list of AwardInfo entries. The constructor assigns count
 * and actId, attaches the callback and only then calls build(). onRawResultContent returns 1 after
 * storing the Result, and 2 for empty content, a missing data object or any exception while
 * parsing.
 */
package com.cmcm.game.livestar.message;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.game.livestar.LuckyView;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DrawMsg extends SessionManager.BaseSessionHttpMsg2 {
    public static class Result {
        public int returnGold;
        public ArrayList<LuckyView.AwardInfo> drawList;
    }

    private String actId;
    private int count;

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl()+"/comdrawv2/mallDraw";
    }

    @Override
    public Map<String, String> getGetTextParam() {
        Map<String, String> map = new HashMap<>();
        // The count is sent as a decimal string, so 10 becomes "10".
        map.put("cnt", "" + count);
        map.put("act_id", actId);
        return map;
    }

    @Override
    public String getPostTextParam() {
        return null;
    }

    public DrawMsg(String actId, AsyncActionCallback callback, int drawTimes) {
        super(true);
        count = drawTimes;
        this.actId = actId;
        setCallback(callback);
        build();
    }

    @Override
    public int onRawResultContent(String s) {
        Result result = null;
        if (!TextUtils.isEmpty(s)) {
            try {
                JSONObject object = new JSONObject(s);
                // A missing data object leaves result null, which ends in a return of 2.
                JSONObject data = object.optJSONObject("data");
                if (data != null) {
                    result = new Result();
                    result.returnGold = data.optInt("returnGold", 0);
                    JSONArray list = data.optJSONArray("drawList");
                    // A missing drawList leaves result.drawList null, but the response still
                    // returns 1.
                    if (list != null) {
                        result.drawList = new ArrayList<>();
                        for (int i = 0; i < list.length(); i++) {
                            // An entry that is not an object yields null here. The call on the
                            // next line then throws, the catch below handles it, and the whole
                            // response returns 2.
                            JSONObject obj = list.optJSONObject(i);
                            LuckyView.AwardInfo awardInfo = new LuckyView.AwardInfo();
                            awardInfo.prizeId = obj.optString("award_id");
                            awardInfo.prizeName = obj.optString("name");
                            awardInfo.prizeIcon = obj.optString("img");
                            // The "price" field is stored as awardCount, with a default of 0.
                            awardInfo.awardCount = obj.optInt("price", 0);
                            // A missing type or value defaults to 0.
                            awardInfo.awardType = obj.optInt("type");
                            awardInfo.awardValue = obj.optInt("value");
                            result.drawList.add(awardInfo);
                        }
                    }
                }

                if (result != null) {
                    setResultObject(result);
                    return 1;
                }
            } catch (Exception e) {
                // Malformed content is reported as an error below.
            }
        }

        return 2;
    }
}
