/*
 * Requests a game's current state for a video from the game check-state endpoint and turns the
 * JSON reply into a Result. The constructor stores the video id and game, signs and builds the
 * message and registers the callback. getPostTextParam supplies the signed request body and
 * getBaseUrl the endpoint. onRawResultContent parses the reply, stores a Result through
 * setResultObject and returns 1 on success or 2 otherwise.
 */
package com.cmcm;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.game.LiveGame;
import com.cmcm.game.drawinggame.bean.SupportAudioGame;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检测游戏状态的协议
 */
public class CheckGameStateMessage  extends SessionManager.BaseSessionHttpMsg2 {
    /**
     * Parsed reply data; audioGames starts as an empty list, so a reply without "audio_games"
     * yields an empty list rather than null.
     */
    public static class Result {
        public int gameState;
        public String tipContent;
        public ArrayList<SupportAudioGame> audioGames;

        public Result() {
            this.audioGames = new ArrayList<>();
        }
    }

    private String vid;
    private int retryCount;
    private LiveGame game;
    public CheckGameStateMessage(boolean isPost, String vid, LiveGame game,AsyncActionCallback callback) {
        super(isPost);
        this.retryCount = 0;
        this.vid = vid;
        this.game = game;
        this.addSignature();
        setCallback(callback);
        this.build();
    }


    @Override
    public Map<String, String> getGetTextParam() {
        // No query parameters are supplied; the request data comes only from getPostTextParam.
        return null;
    }

    @Override
    public String getPostTextParam() {
        // The body holds vid, gametype (the game's key) and uid, and is passed through
        // SignatureGen.sign; concatenating with "" turns a null user id into the text "null".
        HashMap<String, String> normalHeaders = new HashMap<String, String>();
        normalHeaders.put("vid", vid);
        normalHeaders.put("gametype", game.key);
        normalHeaders.put("uid", AccountManager.getInstance().getUserId() + "");
        return SignatureGen.sign(normalHeaders);
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/game/checkstate";
    }

    @Override
    public int onRawResultContent(String resultContent) {
        if (TextUtils.isEmpty(resultContent)) {
            return 2;
        }
        try {
            JSONObject json = new JSONObject(resultContent);
            // A missing "status" reads as 0, so anything other than an explicit 200 falls through
            // to the failure code 2.
            if (json.optInt("status") == 200) {
                JSONObject data = json.optJSONObject("data");
                if (data == null) {
                    return 2;
                }
                Result result = new Result();
                result.gameState = data.optInt("gamestate");
                result.tipContent = data.optString("tipContent");
                JSONArray jsonArray = data.optJSONArray("audio_games");
                if (jsonArray != null) {
                    SupportAudioGame game;
                    JSONObject jsonObject;
                    // Non-object entries are skipped and absent fields default to 0 or "": for
                    // [{"game_type":3,"name":"x"}, 5] one game is added with type 3, name "x" and
                    // icon "", and the 5 is ignored.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        jsonObject = jsonArray.optJSONObject(i);
                        if (jsonObject != null) {
                            game = new SupportAudioGame();
                            game.gameType = jsonObject.optInt("game_type");
                            game.gameName = jsonObject.optString("name");
                            game.gameIcon = jsonObject.optString("cover");
                            result.audioGames.add(game);
                        }
                    }
                }
                setResultObject(result);
                return 1;
            }
        } catch (JSONException e) {
            // Malformed JSON is printed and reported as failure code 2 below.
            e.printStackTrace();
        }

        return 2;
    }
}
