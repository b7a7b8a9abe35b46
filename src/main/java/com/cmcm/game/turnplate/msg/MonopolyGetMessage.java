/*
 * Asks the server whether the Monopoly map should be shown for a given aid. It posts the signed
 * aid and maps the reply to 1 for show or 2 for anything else. It sets no result object.
 */
package com.cmcm.game.turnplate.msg;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**查询大富翁地图显示状态
 */
public class MonopolyGetMessage extends SessionManager.BaseSessionHttpMsg2 {
    private String aid;

    /**
     * The callback is set before addSignature() here. Both come before build(), which is the last
     * step.
     */
    public MonopolyGetMessage(String aid, AsyncActionCallback callback) {
        super(true);
        this.aid = aid;
        setCallback(callback);
        addSignature();
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/Monopoly/getShowMapStatus";
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }

    @Override
    public String getPostTextParam() {
        Map<String, String> map = new HashMap<>();
        map.put("aid", aid);
        return SignatureGen.buildSignedParams(map);
    }

    @Override
    public int onRawResultContent(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return 2;
        }
        try {
            JSONObject respon = new JSONObject(rawResult);
            int code = respon.optInt("status");
            JSONObject data = respon.optJSONObject("data");
            // Three conditions must all hold: an outer status of 200, a present "data" object, and
            // an inner status equal to 1. A missing inner status counts as 1. So
            // {"status":200,"data":{}} gives 1, {"status":200,"data":{"status":0}} gives 2, and
            // {"status":200} gives 2.
            if (code == 200 && data != null && data.optInt("status", 1) == 1) {
                return 1;
            } else {
                return 2;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 2;
    }
}
