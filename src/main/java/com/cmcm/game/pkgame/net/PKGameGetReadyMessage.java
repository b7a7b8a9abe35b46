/*
 * Posts to /livePk/setReady with the video id, the PK id, the current user id and a JSON string
 * under tqavinfo. That string describes both PK participants. Each participant gets a rectangle
 * from PkDimensUtils.getPkRectPX, the mixed stream size from VcallDimensUtils, and identity
 * fields. The local account's fields come from AccountManager and the other participant's from the
 * PKGameUserData passed in. The PK title and punish text come from the PKGameInfoData. The reply
 * is checked only for status 200.
 */
package com.cmcm.game.pkgame.net;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.game.pkgame.data.PKGameInfoData;
import com.cmcm.game.pkgame.data.PKGameUserData;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.account.SessionManager;
import com.cmcm.vcall.dimensutils.PkDimensUtils;
import com.cmcm.vcall.dimensutils.VcallDimensUtils;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PKGameGetReadyMessage extends SessionManager.BaseSessionHttpMsg2 {
    private String videoId;
    private String pkId;
    private PKGameInfoData pkInfo;
    private PKGameUserData opponent;

    public PKGameGetReadyMessage(String videoId, final String pkId, PKGameInfoData pkInfo, PKGameUserData opponent, final AsyncActionCallback cb) {
        super(true);
        this.videoId = videoId;
        this.pkId = pkId;
        this.pkInfo = pkInfo;
        this.opponent = opponent;
        addSignature();
        setCallback(cb);
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/livePk/setReady";
    }

    @Override
    public String getPostTextParam() {
        Map<String, String> param = new HashMap<String, String>();
        param.put("vid", videoId);
        param.put("pkid", pkId);
        param.put("vuid", "" + AccountManager.getInstance().getUserId());
        // tqavinfo ends up as {userinfo:[local, opponent], pkid, pktitle, punish}, with the local
        // user always put first so it pairs with rectangle 0.
        JSONObject tqavinfo = new JSONObject();
        JSONArray users = new JSONArray();
        JSONObject user1 = new JSONObject();
        JSONObject user2 = new JSONObject();
        try {
            // position 0 is the own stream, position 1 the opponent's
            user1.put("interviewx", PkDimensUtils.getPkRectPX(0).left);
            user1.put("interviewy", PkDimensUtils.getPkRectPX(0).top);
            user1.put("interviewwidth", PkDimensUtils.getPkRectPX(0).width());
            user1.put("interviewheight", PkDimensUtils.getPkRectPX(0).height());
            // Both users carry the same mixWidth and mixHeight, read from static fields at the
            // moment the body is built.
            user1.put("streamwidth", VcallDimensUtils.mixWidth);
            user1.put("streamheight", VcallDimensUtils.mixHeight);
            user1.put("uid", AccountManager.getInstance().getUserId());
            user1.put("headurl", AccountManager.getInstance().getCurrentAccount().face);
            // pkId + "" turns a null PK id into the text "null" rather than leaving the key out.
            user1.put("pkid", pkId + "");
            user1.put("name", AccountManager.getInstance().getCurrentAccount().nickname);
            // The local score is sent as the number 0, while the opponent's score below is sent as
            // text.
            user1.put("score", 0);
            user1.put("vid", videoId);
            users.put(user1);
            user2.put("interviewx", PkDimensUtils.getPkRectPX(1).left);
            user2.put("interviewy", PkDimensUtils.getPkRectPX(1).top);
            user2.put("interviewwidth", PkDimensUtils.getPkRectPX(1).width());
            user2.put("interviewheight", PkDimensUtils.getPkRectPX(1).height());
            user2.put("streamwidth", VcallDimensUtils.mixWidth);
            user2.put("streamheight", VcallDimensUtils.mixHeight);
            user2.put("uid", opponent.uid);
            user2.put("headurl", opponent.headUrl);
            user2.put("pkid", pkId + "");
            user2.put("name", opponent.nickname);
            user2.put("score", opponent.score + "");
            user2.put("vid", opponent.vid);
            users.put(user2);
            tqavinfo.put("userinfo", users);
            tqavinfo.put("pkid", pkId + "");
            // Appending "" turns a null title or punish text into "null" instead of dropping the
            // key.
            tqavinfo.put("pktitle", pkInfo.pkTitle + "");
            tqavinfo.put("punish", pkInfo.punishText + "");
        } catch (JSONException e) {
            // A JSONException stops filling at the put that failed, yet the request still goes out
            // with whatever tqavinfo holds by then.
            e.printStackTrace();
        }
        // tqavinfo travels as one serialized JSON string inside the signed parameter map, not as
        // separate parameters.
        param.put("tqavinfo", tqavinfo.toString());
        return SignatureGen.buildSignedParam(param);
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }

    @Override
    public int onRawResultContent(String content) {
        // No result object is set on any path, so callers learn only 1 or 2.
        if (TextUtils.isEmpty(content)) return 2;
        try {
            JSONObject result = new JSONObject(content);
            int status = result.optInt("status");
            if (status != 200) return 2;
            result.optJSONObject("data");
            return 1;
        } catch (JSONException e) {
            e.printStackTrace();
            return 2;
        }
    }
}
