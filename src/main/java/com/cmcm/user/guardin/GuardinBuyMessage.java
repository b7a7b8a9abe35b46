/*
 * Sends a guard purchase request for a host, price and video as GET parameters and parses the
 * reply into a Result. The constructor stores the three values before build(). onRawResultContent
 * needs a data object and passes it to parseResult. parseResult fills the status and coin counts
 * plus a GuardInfoBean with the minimum price, the duration and the list of guards.
 */
package com.cmcm.user.guardin;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GuardinBuyMessage extends SessionManager.BaseSessionHttpMsg2 {
    private String hostId;
    private int price;
    private String videoId;

    public GuardinBuyMessage(String hostId, int price, String videoId, AsyncActionCallback callback) {
        super(true);
        this.hostId = hostId;
        this.price = price;
        this.videoId = videoId;
        setCallback(callback);
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/guard/purchase";
    }

    @Override
    public Map<String, String> getGetTextParam() {
        Map<String, String> getParams = new HashMap<>();

        getParams.put("hostid", this.hostId);
        // The price is sent as its decimal string, e.g. 1000 becomes "1000".
        getParams.put("price", this.price + "");
        getParams.put("videoid", this.videoId);
        return getParams;
    }

    @Override
    public String getPostTextParam() {
        return null;
    }

    @Override
    public int onRawResultContent(String content) {
        if (TextUtils.isEmpty(content)) {
            return 2;
        } else {
            try {
                final JSONObject body = new JSONObject(content);
                // getJSONObject throws when data is missing or is not an object, so such a reply
                // returns 2.
                JSONObject data = body.getJSONObject("data");
                //设置守护结果
                final Result result = parseResult(data);
                if (result != null) {
                    setResultObject(result);
                    return 1;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return 2;
        }
    }

    /**
     * Returns null only for a null data object. Otherwise the Result is created before any read
     * that can throw, so a non-null Result is returned even when parsing stops early.
     */
    private static Result parseResult(JSONObject data) {
        if (data == null) {
            return null;
        }
        Result result = null;
        try {
            result = new Result();
            // Missing keys fall back to defaults: status 0, both counts -1, minimum price 1000 and
            // duration 0.
            result.status = data.optInt("status", 0);
            result.anchorDiamond = data.optInt("anchorDiamond", -1);
            result.leftCoin = data.optInt("leftCoin", -1);
            result.info = new GuardinInfoMessage.GuardInfoBean();
            result.info.guardMinPrice = data.optInt("guardMinPrice", 1000);
            result.info.guardDuration = data.optLong("guardDuration", 0);
            int index = 0;

            result.info.topGuard = null;

            // getJSONArray throws when guard_list is missing; the catch below then returns the
            // partly filled result with guardList null. An entry that is not an object ends the
            // loop but keeps the guards already added.
            final JSONArray guardArray = data.getJSONArray("guard_list");
            if (guardArray != null) {
                final ArrayList<GuardinInfoMessage.GuardBean> list = new ArrayList<>();
                result.info.guardList = list;
                for (; index < guardArray.length(); ++index) {
                    final JSONObject guardObject = guardArray.getJSONObject(index);
                    final GuardinInfoMessage.GuardBean guardBean = new GuardinInfoMessage.GuardBean();
                    guardBean.uid = guardObject.optString("uid", "");
                    guardBean.name = guardObject.optString("name", "");
                    guardBean.avatar = guardObject.optString("avatar", "");
                    guardBean.sex = guardObject.optString("sex", "-1");
                    // Guards without a uid are skipped
                    if (!TextUtils.isEmpty(guardBean.uid)) {
                        result.info.guardList.add(guardBean);
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }


    public static class Result {
        public int anchorDiamond;
        public GuardinInfoMessage.GuardInfoBean info;
        public int leftCoin;
        public int status;
    }
}
