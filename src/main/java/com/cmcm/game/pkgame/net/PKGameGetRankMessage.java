/*
 * Fetches PK ranking data by posting the PK id and host id to /Temp/pkGameStart. On a status-200
 * reply that has a data object, onRawResultContent copies the type string and up to two host
 * entries into a Result. Each host entry is converted by PKGameHostRankContent.Info.fromJson, and
 * the Result is then set as the result object.
 */
package com.cmcm.game.pkgame.net;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.game.pkgame.message.PKGameHostRankContent;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PKGameGetRankMessage extends SessionManager.BaseSessionHttpMsg2 {
    private String pkId;
    private String hostId;

    public PKGameGetRankMessage(String pkId, String hostId, final AsyncActionCallback cb) {
        super(true);
        this.pkId = pkId;
        this.hostId = hostId;
        addSignature();
        setCallback(cb);
        // This is the only message among these that calls setCanBatch(true), and it does so before
        // build like the other setup calls.
        setCanBatch(true);
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/Temp/pkGameStart";
    }

    @Override
    public String getPostTextParam() {
        Map<String, String> param = new HashMap<String, String>();
        param.put("pkid", pkId);
        param.put("hostId", hostId);
        return SignatureGen.buildSignedParam(param);
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }

    @Override
    public int onRawResultContent(String content) {
        if (TextUtils.isEmpty(content)) return 2;
        Result rankResult = new Result();
        try {
            JSONObject result = new JSONObject(content);
            int status = result.optInt("status");
            if (status != 200) return 2;
            JSONObject data = result.optJSONObject("data");
            if (data != null) {
                rankResult.type = data.optString("type");
                JSONArray hosts = data.optJSONArray("hosts");
                rankResult.hosts.clear();
                // at most the two hosts of the PK
                for (int i = 0; hosts != null && i < hosts.length() && i < 2; i++) {
                    // A null hosts array skips the loop; with three hosts only the first two are
                    // kept. An element that is not an object throws into the catch, which returns
                    // 2.
                    JSONObject host = hosts.getJSONObject(i);
                    rankResult.hosts.add(PKGameHostRankContent.Info.fromJson(host));
                }
                setResultObject(rankResult);
                return 1;
            } else {
                // Status 200 without a data object still counts as a failure here.
                return 2;
            }

        } catch (JSONException e) {
            e.printStackTrace();
            return 2;
        }
    }

    /**
     * hosts starts empty, so a reply without hosts yields an empty list rather than null.
     */
    public class Result {
        public String type;
        public List<PKGameHostRankContent.Info> hosts = new ArrayList<PKGameHostRankContent.Info>();
    }
}
