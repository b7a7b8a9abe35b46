/*
 * Sends one chat message in a room context to "/converse/pushRoomConverseData" and stores the
 * server's "code" string as the result object. On a "200" code it also subtracts the reported cost
 * from the local account's gold and, for a ServerCallback, sets costFlag. onRawResultContent
 * returns 1 whenever data.code is read, whatever its value, and 260 when the outer status is not
 * 200. It returns 261 when the JSON cannot be parsed or a required key is missing.
 */
package com.cmcm.letter.message;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.letter.message.rong.BaseMsg;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RoomChatMessage extends SessionManager.BaseSessionHttpMsg2 {
    private String senderId = "";
    private String roomId = "";
    private String content = "";
    private int type;

    public RoomChatMessage(String senderId, String roomId, String content, int type, AsyncActionCallback cb) {
        super(true);
        this.senderId = senderId;
        this.roomId = roomId;
        this.content = content;
        this.type = type;
        setCallback(cb);
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/converse/pushRoomConverseData";
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }

    @Override
    public String getPostTextParam() {
        HashMap<String, String> params = new HashMap<>();
        params.put("sid", senderId);
        params.put("rid", roomId);
        params.put("content", content);
        params.put("type", type + "");

        return SignatureGen.sign(params);
    }

    @Override
    public int onRawResultContent(String result) {
        try {
            JSONObject json = new JSONObject(result);

            if (json.getInt("status") != 200) {
                return 260;
            }

            JSONObject data = json.getJSONObject("data");
            String retcode = data.getString("code");
            if (TextUtils.equals(retcode, "200")) {
                // optInt gives 0 when "cost" is absent, so the balance is unchanged in that case;
                // with a cost of 5, a gold of 100 becomes 95.
                int cost = data.optInt("cost");

                // deduct the message cost from the local account balance
                AccountManager.getInstance().getCurrentAccount().gold -= cost;

                // costFlag is set only for a non-zero cost and only on a ServerCallback, so other
                // callback types get the same result without the flag.
                if (cost != 0 && mCb != null && mCb instanceof BaseMsg.ServerCallback) {
                    ((BaseMsg.ServerCallback) mCb).costFlag = true;
                }
            }
            // The code is stored even when it is not "200", so callers must check it to tell an
            // accepted message from a refused one.
            setResultObject(retcode);
            return 1;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 261;
    }
}
