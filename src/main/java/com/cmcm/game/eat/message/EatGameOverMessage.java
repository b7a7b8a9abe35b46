/*
 * Reports the final score of an eat game for a video and reads back the player's ranking. The POST
 * body holds vid, score and a "__sign__" digest made by createSignature, and the whole map is then
 * passed through SignatureGen.sign. A reply with status 200 and a "data" object becomes a Result
 * with a percentage string and a rank. Anything else returns 2 and stores nothing.
 */
package com.cmcm.game.eat.message;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.util.MD5Util;
import com.cmcm.live.utils.CommonConflict;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class EatGameOverMessage extends SessionManager.BaseSessionHttpMsg2 {

    public String vid;
    public String score;

    public EatGameOverMessage(AsyncActionCallback callback, String vid, String score) {
        super(true);

        this.vid = vid;
        this.score = score;

        setCallback(callback);
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/LiveGameEat/over";
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }

    @Override
    public String getPostTextParam() {
        Map<String, String> params = new HashMap<>();
        params.put("vid", vid);
        params.put("score", score);
        // The digest is computed from the same vid and score fields, so both must be set before
        // this runs; the constructor assigns them ahead of build().
        params.put("__sign__", createSignature());
        return SignatureGen.sign(params);
    }

    private String createSignature() {
        // The key appended to the digest input depends on which build flavour CommonConflict
        // reports.
        String KEY_STR = CommonConflict.isAlternateBuild ? "ALT_SIGN_KEY_PLACEHOLDER" : "SIGN_KEY_PLACEHOLDER";

        // TreeMap iterates keys in ascending order, so the pairs are always joined as score then
        // vid, whatever order they were put in.
        TreeMap<String, String> map = new TreeMap<>();
        map.put("vid", vid);
        map.put("score", score);

        StringBuilder sb = new StringBuilder();
        Iterator<String> iterator = map.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            // For vid "v1" and score "30" the loop yields "score=30&vid=v1"; a null value is
            // appended as the text "null".
            sb.append(key).append("=").append(map.get(key));
            if (iterator.hasNext()) {
                sb.append("&");
            }
        }
        // The key follows the last pair directly with no separator, and the MD5Util result of that
        // whole string is the signature.
        return MD5Util.encryptString(sb.append(KEY_STR).toString());
    }

    @Override
    public int onRawResultContent(String resContent) {
        if (TextUtils.isEmpty(resContent)) {
            return 2;
        }
        try {
            JSONObject jsonObject = new JSONObject(resContent);
            int status = jsonObject.optInt("status");
            if (status == 200) {
                JSONObject obj = jsonObject.optJSONObject("data");
                if (obj != null) {
                    Result result = new Result();
                    // Defaults keep the result usable when fields are absent: proportion becomes
                    // "0%" and selfRank becomes -1, the value marked as unknown rank.
                    result.proportion = obj.optString("proportion", "0%");
                    result.selfRank = obj.optInt("self_rank", -1);
                    setResultObject(result);
                    return 1;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 2;
    }

    public static class Result {
        public String proportion; // ranking value for example, 90% for 90 percent of all users
        public int selfRank; // -1, 排名未知

        @Override
        public String toString() {
            return "rankPercentage = " + proportion
                    + " rankNum = " + selfRank;
        }
    }
}
