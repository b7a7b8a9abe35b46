/*
 * Asks the initCheck endpoint for the viewer's trivia start-up data and hands back its "data"
 * object.
 */
package com.cmcm.game.trivia.message;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TriviaInitCheckMessage extends SessionManager.BaseSessionHttpMsg2 {
    /**
     * 当前观众VID
     */
    private String vid = "";

    public TriviaInitCheckMessage(String vid, AsyncActionCallback cb) {
        super(true);
        this.vid = vid;
        addSignature();
        setCallback(cb);
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/liveGameTrivia/initCheck";
    }

    @Override
    public String getPostTextParam() {
        HashMap<String, String> paramsObjectMap = new HashMap<>();
        // An empty or null vid leaves the key out rather than sending an empty value; guide_type
        // is sent as "2" on every request.
        if(!TextUtils.isEmpty(vid)){
            paramsObjectMap.put("vid", vid);
        }
        paramsObjectMap.put("guide_type", "2");
        return SignatureGen.signParams(paramsObjectMap);
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }

    /**
     * There is no empty-body check here, so an empty string fails to parse and falls through to 2.
     * Status 200 returns 1 even when "data" is missing, and in that case no result object is set.
     */
    @Override
    public int onRawResultContent(String content) {
        try {
            JSONObject jsonObject = new JSONObject(content);
            int status = jsonObject.optInt("status");
            if (status == 200) {
                JSONObject object = jsonObject.optJSONObject("data");
                if(object != null){
                    setResultObject(object);
                }
                return 1;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return 2;
    }

}
