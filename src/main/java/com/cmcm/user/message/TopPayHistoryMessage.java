/*
 * Fetches the pay history ranking as a Result holding a list of TopPayHistoryBo and a max
 * position. The request sends no query parameters. Its POST body is produced by SignatureGen.sign
 * from a single need_list entry. The constructor is protected and, unlike the other messages,
 * neither sets a callback nor calls build().
 */
package com.cmcm.user.message;

import android.text.TextUtils;

import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.BO.TopPayHistoryBo;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopPayHistoryMessage extends SessionManager.BaseSessionHttpMsg2 {
    /**
     * list is null and maxPosition -1 until a parse succeeds; after success list is never null,
     * only empty when the list array is missing or empty.
     */
    public static class Result {
        public List<TopPayHistoryBo> list = null;
        public int maxPosition = -1;
    }

    /**
     * Private and never assigned in this class, so need_list is always sent as "0".
     */
    private int needList;

    protected TopPayHistoryMessage() {
        super(false);

    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/payx/v1/history";
    }

    @Override
    public String getPostTextParam() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("need_list", needList + "");
        return SignatureGen.sign(map);
    }

    @Override
    public int onRawResultContent(String s) {
        if (TextUtils.isEmpty(s)) {
            return 2;
        }
        try {
            JSONObject jsonObject = new JSONObject(s);
            // A "data" that is absent or not an object throws here, which gives 2.
            JSONObject dataObject = jsonObject.getJSONObject("data");
            Result result = new Result();
            result.maxPosition = dataObject.optInt("max_position", -1);
            result.list = new ArrayList<TopPayHistoryBo>();
            JSONArray array = dataObject.optJSONArray("list");
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    // Unlike the search parser, a single element that is not an object throws out
                    // of the whole loop, so the reply yields 2 and no partial list is stored.
                    JSONObject object = array.getJSONObject(i);
                    TopPayHistoryBo bo = new TopPayHistoryBo();
                    bo.countryUrl = object.optString("country_url");
                    bo.description = object.optString("money_desc");
                    bo.name = object.optString("nickname");
                    bo.style = object.optInt("style");
                    bo.isStealth = object.optInt("is_stealth", 0);
                    bo.rank = object.optInt("position", 0);
                    bo.rewardType = object.optInt("reward_type", 0);
                    result.list.add(bo);
                }
            }
            setResultObject(result);
            return 1;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 2;
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }

}
