/*
 * Asks for the top senders of one gift on one video and parses the reply into a TopRes. The
 * constructor stores vid, giftId and fid, registers the callback and calls build(); the three
 * values go out as query parameters. A status-200 reply fills the ranked list, current_rank and
 * cost_up_third, and 1 is returned. Otherwise the empty TopRes is stored and 2 is returned.
 */
package com.cmcm.shortvideo.gift.Message;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.shortvideo.gift.ShortGiftTopBean;
import com.cmcm.user.account.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShortGiftTosInfoMessage extends SessionManager.BaseSessionHttpMsg2 {
    private String vid;  //视频的编号
    private String giftId;  //礼物id
    private String fid; //用户的编号

    public ShortGiftTosInfoMessage(String vid, String giftId, String fid, AsyncActionCallback callback) {
        super(true);
        this.vid = vid;
        this.giftId = giftId;
        this.fid = fid;
        setCallback(callback);
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/videoGift/getGiftTop3";
    }

    @Override
    public String getPostTextParam() {
        return null;
    }

    @Override
    public Map<String, String> getGetTextParam() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("vid", vid);
        // The field giftId is sent under the lowercase key giftid.
        map.put("giftid", giftId);
        map.put("fid", fid);
        return map;
    }

    @Override
    public int onRawResultContent(String content) {
        TopRes result = new TopRes();
        if (!TextUtils.isEmpty(content)) {
            try {
                JSONObject json = new JSONObject(content);
                int status = json.getInt("status");
                if (status == 200) {
                    JSONObject data = json.optJSONObject("data");
                    result.list = parseTopList(data.optJSONArray("list"));
                    // Both values stay strings, and optString gives an empty string when a key is
                    // absent.
                    result.costUpThird = data.optString("cost_up_third");
                    result.currentRank = data.optString("current_rank");
                    setResultObject(result);
                    return 1;
                }
            } catch (JSONException e) {
            }
        }
        setResultObject(result);
        return 2;
    }

    /**
     * This is the same walk as the rank list: a null array gives an empty list and non-object
     * entries are skipped.
     */
    private static List<ShortGiftTopBean> parseTopList(JSONArray array) {
        List<ShortGiftTopBean> listBack = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.optJSONObject(i);
                if (obj == null) {
                    continue;
                }
                ShortGiftTopBean bean = new ShortGiftTopBean();
                bean.level = obj.optString("level");
                bean.uid = obj.optString("uid");
                bean.nickname = obj.optString("nickname");
                bean.face = obj.optString("face");
                bean.sex = obj.optString("sex");
                bean.isVerified = obj.optString("is_verified");
                // rank and cost are kept as the strings the server sends, not parsed as numbers.
                bean.rank = obj.optString("rank");
                bean.cost = obj.optString("cost");
                listBack.add(bean);
            }
        }
        return listBack;
    }

    /**
     * TopRes is a non-static inner class, so each instance belongs to the message that built it.
     */
    public class TopRes {
        public List<ShortGiftTopBean> list;
        public String currentRank; //当前排名
        public String costUpThird; //升到前三名还差的数额
    }
}
