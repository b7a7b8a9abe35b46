/*
 * Builds the signed request that submits the viewer's chosen answer for one question of a trivia
 * game to the submitAnswer endpoint, and reduces the reply to a result code.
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
 * desc ::回答问题，status:200为成功
 */
public class TriviaGameSubmitAnswerMessage extends SessionManager.BaseSessionHttpMsg2 {
    public String gameId = "";
    /**
     * 当前问题索引
     */
    public String index = "";
    /**
     * 当前回答问题索引
     */
    public String selectIndex = "";

    /**
     * 当前观众VID
     */
    private String vid = "";

    /**
     * getPostTextParam reads all four values, so they are stored before addSignature, setCallback
     * and build.
     */
    public TriviaGameSubmitAnswerMessage(AsyncActionCallback cb, String gid, String index,String selectIndex, String vid) {
        super(true);
        this.gameId = gid;
        this.index = index;
        this.selectIndex = selectIndex;
        this.vid = vid;
        addSignature();
        setCallback(cb);
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/liveGameTrivia/submitAnswer";
    }

    @Override
    public String getPostTextParam() {
        HashMap<String, String> paramsObjectMap = new HashMap<>();
        paramsObjectMap.put("gid",this.gameId);
        paramsObjectMap.put("index",this.index);
        // selectIndex is the chosen answer's index, sent beside index, the question's own index.
        paramsObjectMap.put("selectIndex",this.selectIndex);
        paramsObjectMap.put("vid",this.vid);
        return SignatureGen.signParams(paramsObjectMap);
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }

    /**
     * Returns 1 only for status 200 and sets no result object, so callers get only the code; an
     * empty body, any other status or a parse error all give 2.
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
                return 1;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return 2;
    }
}
