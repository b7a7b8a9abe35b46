/*
 * Reports the on-screen layout of a two-anchor livePk round to the upPosition endpoint.
 * getPostTextParam builds a signed POST body with the video id, the PK id and the current user id,
 * plus a tqavinfo JSON string. That string holds a userinfo array, whose first entry describes the
 * current account in layout slot 0 and whose second describes the opponent in slot 1, followed by
 * the PK id, title and punishment text. The constructor is protected, so instances come only from
 * subclasses or from this package. The reply is judged only by its status.
 */
package com.cmcm.game.pkgame.net;

import android.text.TextUtils;

import com.cmcm.game.pkgame.data.PKGameInfoData;
import com.cmcm.game.pkgame.data.PKGameUserData;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.account.SessionManager;
import com.cmcm.vcall.dimensutils.PkDimensUtils;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PKGameSetPositionMessage extends SessionManager.BaseSessionHttpMsg2 {

    private PKGameInfoData pkInfo;
    private PKGameUserData opponentUser;
    private String videoId;
    private String pkId;

    protected PKGameSetPositionMessage() {
        super(false);
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/livePk/upPosition";
    }

    @Override
    public String getPostTextParam() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("vid", videoId);
        map.put("pkid", pkId);
        map.put("vuid", AccountManager.getInstance().getUserId() + "");
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonFirst = new JSONObject();

        try {
            // Slot 0 of PkDimensUtils.getPkRectPX supplies the current user's box; it is fetched
            // once per field, and the x, y, width and height keys all come from it.
            jsonFirst.put("interviewx", PkDimensUtils.getPkRectPX(0).left);
            jsonFirst.put("interviewy", PkDimensUtils.getPkRectPX(0).top);
            jsonFirst.put("interviewwidth", PkDimensUtils.getPkRectPX(0).width());
            jsonFirst.put("interviewheight", PkDimensUtils.getPkRectPX(0).height());
            // The stream size is fixed at 368 by 640 for both entries, whatever the rectangles
            // are.
            jsonFirst.put("streamwidth", 368);
            jsonFirst.put("streamheight", 640);
            jsonFirst.put("uid", AccountManager.getInstance().getUserId());
            jsonFirst.put("headurl", AccountManager.getInstance().getCurrentAccount().face);
            jsonFirst.put("pkid", pkId + "");
            jsonFirst.put("name", AccountManager.getInstance().getCurrentAccount().nickname);
            // The current user's score is always the number 0, while the opponent's score below is
            // sent as a string.
            jsonFirst.put("score", 0);
            jsonFirst.put("vid", videoId);
            jsonArray.put(jsonFirst);

            JSONObject jsonSecond = new JSONObject();
            jsonSecond.put("interviewx", PkDimensUtils.getPkRectPX(1).left);
            jsonSecond.put("interviewy", PkDimensUtils.getPkRectPX(1).top);
            jsonSecond.put("interviewwidth", PkDimensUtils.getPkRectPX(1).width());
            jsonSecond.put("interviewheight", PkDimensUtils.getPkRectPX(1).height());
            jsonSecond.put("streamwidth", 368);
            jsonSecond.put("streamheight", 640);
            // The second entry takes its identity, avatar, name, score and video id from
            // opponentUser and its box from slot 1, so the array order fixes who is placed where.
            jsonSecond.put("uid", opponentUser.uid);
            jsonSecond.put("headurl", opponentUser.headUrl);
            jsonSecond.put("pkid", pkId + "");
            jsonSecond.put("name", opponentUser.nickname);
            jsonSecond.put("score", opponentUser.score + "");
            jsonSecond.put("vid", opponentUser.vid);
            jsonArray.put(jsonSecond);

            jsonObject.put("userinfo", jsonArray);

            jsonObject.put("pkid", pkId + "");
            // Appending an empty string makes a null title or punishment text go out as the text
            // "null" instead of the key being left out.
            jsonObject.put("pktitle", pkInfo.pkTitle + "");
            jsonObject.put("punish", pkInfo.punishText + "");

        } catch (JSONException e) {
             // A JSONException is only logged; whatever was put before it is still serialized and
             // sent.
             e.printStackTrace();
        }


        // The whole layout object travels as one JSON string under tqavinfo and is signed together
        // with the plain fields.
        map.put("tqavinfo", jsonObject.toString());
        return SignatureGen.sign(map);
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }

    @Override
    public int onRawResultContent(String json) {
        if (TextUtils.isEmpty(json)) {
            return 2;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            int status = jsonObject.optInt("status");
            // Only status 200 returns 1; a missing status reads as 0 and returns 2.
            if (status == 200) {
                // success
                JSONObject data = jsonObject.optJSONObject("data");
                return 1;
            } else {
                return 2;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return 2;
        }
    }
}
