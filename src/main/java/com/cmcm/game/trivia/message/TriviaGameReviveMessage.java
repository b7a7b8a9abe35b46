/*
 * Builds the signed HTTP request that asks the trivia revive endpoint to revive the viewer at a
 * given question of a game, and turns the reply into a result code and result object.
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

/**
 * desc ::复活
 */
public class TriviaGameReviveMessage extends SessionManager.BaseSessionHttpMsg2 {
    public String gameId = "";
    /**
     * 当前问题索引
     */
    public String index = "";
    /**
     * 当前观众VID
     */
    private String vid = "";
    /**
     * getPostTextParam reads gameId, index and vid, so they are stored before the remaining setup
     * calls.
     */
    public TriviaGameReviveMessage(AsyncActionCallback cb, String gid, String index, String vid) {
        super(true);
        this.gameId = gid;
        this.index = index;
        this.vid = vid;
        addSignature();
        setCallback(cb);
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/liveGameTrivia/revive";
    }

    @Override
    public String getPostTextParam() {
        HashMap<String, String> paramsObjectMap = new HashMap<>();
        // gameId goes out under the key gid; index and vid keep their own names.
        paramsObjectMap.put("gid",this.gameId);
        paramsObjectMap.put("index",this.index);
        paramsObjectMap.put("vid",this.vid);
        return SignatureGen.signParams(paramsObjectMap);
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }

    /**
     * An empty body gives 2. Status 200 stores the "data" object (null when absent) as the result
     * and gives 1; statuses 406, 407 and 408 are returned unchanged so callers can tell them
     * apart; any other status or an unparseable body gives 2.
     */
    @Override
    public int onRawResultContent(String content) {
        if (TextUtils.isEmpty(content)) {
            return 2;
        }
        try {
            JSONObject jsonObject = new JSONObject(content);
            int status = jsonObject.optInt("status");
            if (status == 200) {
                JSONObject object = jsonObject.optJSONObject("data");
                if(null != object){
                   object.optInt("current_life", 0);
                }
                setResultObject(object);
                return 1;
            } else if(status == 406 || status == 407 || status == 408){
                return status;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return 2;
    }
}
