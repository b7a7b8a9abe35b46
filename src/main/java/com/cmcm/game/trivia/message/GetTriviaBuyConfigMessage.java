/*
 * Posts a signed request for the trivia purchase configuration and turns a successful JSON reply
 * into a TriviaBuyConfigBo, which becomes the result object. The constructor adds the signature
 * and the callback, then calls build() last.
 */
package com.cmcm.game.trivia.message;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.game.trivia.data.TriviaBuyConfigBo;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取购买配置
 */

public class GetTriviaBuyConfigMessage extends SessionManager.BaseSessionHttpMsg2 {

    public GetTriviaBuyConfigMessage(AsyncActionCallback callBack) {
        super(true);
        addSignature();
        setCallback(callBack);
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl()
                + "/liveGameTrivia/getTriviaBuyConf";
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }

    @Override
    public String getPostTextParam() {
        // pro_id and money_unit are fixed at "1" on every request. SignatureGen.sign turns the map
        // into the string used as the POST body.
        HashMap<String, String> map = new HashMap<>();
        map.put("pro_id", "1");
        map.put("money_unit", "1");

        return SignatureGen.sign(map);
    }

    /**
     * Returns 1 for status 200. It returns 2 for empty content, any other status, or a JSON parse
     * error. A 200 reply with no data object still returns 1 but sets no result object.
     */
    @Override
    public int onRawResultContent(String content) {
        if (TextUtils.isEmpty(content)) {
            return 2;
        }

        try {
            JSONObject root = new JSONObject(content);
            int status = root.optInt("status");
            if (status == 200) {
                JSONObject data = root.optJSONObject("data");
                if (data != null) {
                    this.setResultObject(TriviaBuyConfigBo.parse(data));
                }

                return 1;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return 2;
    }
}
