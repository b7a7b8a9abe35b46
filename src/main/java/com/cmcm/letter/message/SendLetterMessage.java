/*
 * Posts one private letter to "/converse/pushConverseData" and keeps parts of the server's reply
 * on public fields of the same object. Each public constructor chains to one private constructor
 * that sets the fields, registers no callback and calls build. The POST text adds the IM SDK
 * instance id and, when private chat is enabled in the Calvatra client, "chatSystem" 3; it then
 * merges common params and signs the map. onRawResultContent sets relation and serverTime, stores
 * the "code" string and returns 1. It returns 260 for a non-200 status and 261 for a parse
 * failure.
 */
package com.cmcm.letter.message;

import com.cmcm.letter.util.LetterVersionUtil;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.AppUtil;
import com.torrovex.cmvideo.chat.SignatureGen;
import com.calvatra.imutil.CMIMCalvatraClient;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import com.cmcm.cmim.CMIMSDK;

public class SendLetterMessage extends SessionManager.BaseSessionHttpMsg2 {
    public String senderId = "";
    public String roomId = "";
    public String content = "";
    public int type;
    public long localTime; //本地时间戳
    public long serverTime = -1L; //服务端时间戳
    public String extra1 = "";
    public int version;
    public int miniVersion;
    /**
     * Stays -1 until a reply is parsed, and onRawResultContent also writes -1 when the reply has
     * no "relation".
     */
    public int relation = -1;

    private SendLetterMessage(String senderId, String roomId, String content, int type, String extra1, int version, int miniVersion) {
        super(false);
        this.senderId = senderId;
        this.roomId = roomId;
        this.content = content;
        this.type = type;
        this.extra1 = extra1;
        this.version = version;
        this.miniVersion = miniVersion;

        setCallback(null);
        build();
    }

    public SendLetterMessage(String senderId, String roomId, String content) {
        // Defaults type to 1, so this equals the four-argument form called with type 1.
        this(senderId, roomId, content, 1);
    }

    public SendLetterMessage(String senderId, String roomId, String content, int type) {
        // Uses LetterVersionUtil.versionB and versionC as version and miniVersion, with an empty
        // extra1.
        this(senderId, roomId, content, type, "", LetterVersionUtil.versionB, LetterVersionUtil.versionC);
    }

    public SendLetterMessage(String senderId, String roomId, String content, int type, String extra1) {
        // This form sends version and miniVersion as 1 and 1 rather than the LetterVersionUtil
        // values.
        this(senderId, roomId, content, type, extra1, 1, 1);
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/converse/pushConverseData";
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
        params.put("type", type + "");
        params.put("content", content);
        params.put("extra1", extra1);
        params.put("version", version + "");
        params.put("miniversion", miniVersion + "");
        params.put("cmimDeviceId",CMIMSDK.getInstance().getInstanceId() + "");
        // "chatSystem" is added only when private chat is enabled; otherwise the key is absent
        // rather than sent with another value.
        if(CMIMCalvatraClient.sharedInstance().isPrivateEnabled()){
            params.put("chatSystem","3");
        }

        Map<String, String> paramsTmp = AppUtil.getCommonParams();
        if (paramsTmp != null) {
            // Common params are merged after the letter fields, so a shared key would replace the
            // value set above.
            params.putAll(paramsTmp);
        }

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

            relation = data.optInt("relation", -1);
            // With no "time" in the reply, serverTime falls back to the device clock at parse time
            // rather than staying -1.
            serverTime = data.optLong("time", System.currentTimeMillis());

            setResultObject(retcode);
            return 1;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 261;
    }
}
