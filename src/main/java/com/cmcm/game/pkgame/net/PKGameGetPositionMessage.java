/*
 * Posts a video id and a user id to /livePk/getPosition and turns the reply's data object into a
 * PKGamePositionData through parseFromJson. The result is set and 1 returned only when parsing
 * yields a non-null object. A null parse, a non-200 status, empty content or malformed JSON all
 * give 2.
 */
package com.cmcm.game.pkgame.net;

import android.text.TextUtils;

import com.cmcm.game.pkgame.data.PKGamePositionData;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PKGameGetPositionMessage extends SessionManager.BaseSessionHttpMsg2 {
    private String videoId;
    private String userId;

    /**
     * The constructor is protected and passes false to the superclass; it sets no fields and calls
     * none of addSignature, setCallback or build.
     */
    protected PKGameGetPositionMessage() {
        super(false);
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/livePk/getPosition";
    }

    @Override
    public String getPostTextParam() {
        Map<String, String> param = new HashMap<String, String>();
        param.put("vid", videoId);
        param.put("vuid", userId);
        return SignatureGen.buildSignedParam(param);
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }

    @Override
    public int onRawResultContent(String content) {
        if (TextUtils.isEmpty(content)) return 2;

        try {
            JSONObject result = new JSONObject(content);
            int status = result.optInt("status");
            if (status != 200) return 2;
            JSONObject data = result.optJSONObject("data");
            // A missing data object is passed to parseFromJson as null, and the null check below
            // decides the outcome.
            PKGamePositionData positionData = PKGamePositionData.parseFromJson(data);
            if (positionData != null) {
                setResultObject(positionData);
                return 1;
            }
            return 2;
        } catch (JSONException e) {
            e.printStackTrace();
            return 2;
        }
    }
}
