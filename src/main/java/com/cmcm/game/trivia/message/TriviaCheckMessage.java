/*
 * Posts a signed check-in request for a given vid and turns a status-200 reply into a
 * TriviaCheckData holding a day count and two flags. The constructor stores the vid, then adds the
 * signature and callback before build().
 */
package com.cmcm.game.trivia.message;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.game.trivia.data.TriviaCheckData;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 签到
 */

public class TriviaCheckMessage extends SessionManager.BaseSessionHttpMsg2 {
    /**
     * The only POST parameter.
     */
    private String vid;

    public TriviaCheckMessage(String vid, AsyncActionCallback callBack) {
        super(true);
        this.vid = vid;
        addSignature();
        setCallback(callBack);
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl()
                + "/liveGameTrivia/checkin";
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }

    @Override
    public String getPostTextParam() {
        HashMap<String, String> map = new HashMap<>();
        map.put("vid", vid);
        return SignatureGen.sign(map);
    }

    /**
     * Nothing checks for empty content first. An empty string makes the JSONObject constructor
     * throw JSONException, which the catch turns into return code 2.
     */
    @Override
    public int onRawResultContent(String content) {
        try {
            JSONObject jsonObject = new JSONObject(content);
            int status = jsonObject.optInt("status");
            if (status == 200) {
                JSONObject data = jsonObject.optJSONObject("data");
                // Unlike the other requests here, a 200 reply without a data object counts as
                // failure 2.
                if (data == null) {
                    return 2;
                }
                TriviaCheckData triviaCheckData = new TriviaCheckData();
                triviaCheckData.count = data.optInt("days");
                // show and receive are read as integers, and only exactly 1 counts as true. A
                // missing key (optInt gives 0) or any other number gives false.
                triviaCheckData.enabled = data.optInt("show") == 1;
                triviaCheckData.checked = data.optInt("receive") == 1;
                setResultObject(triviaCheckData);
                return 1;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return 2;
    }
}
