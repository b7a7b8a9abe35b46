/*
 * Queries /live/checktype with a signed POST carrying the session id and a fixed vtype of 8, and
 * returns the update flag and the anchor levels from the reply. The constructor is private, so
 * callers go through checkType, which builds the message and passes it straight to
 * HttpManager.send. Here setCallback runs before addSignature, and the base constructor is given
 * false.
 */
package com.torrovex.cmvideo.chat.vcall.sevencontrol.msg;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SevenVCallCheckTypeMessage extends SessionManager.BaseSessionHttpMsg2
{
    private String videoId;
    private int videoType;

    /**
     * Each field is 0 when its key is missing from the data object.
     */
    public class Result
    {
        public int update;
        public int anchorLevel;
        public int voiceAnchorLevel;
    }


    private SevenVCallCheckTypeMessage( String videoId, AsyncActionCallback callback ) {
        super(false);
        this.videoId = videoId;
        this.videoType = 8;
        setCallback(callback);
        addSignature();
        build();
    }

    public static void checkType(String videoId , AsyncActionCallback callback)
    {
        SevenVCallCheckTypeMessage msg = new SevenVCallCheckTypeMessage(videoId , callback);
        // The value returned by getInstance is discarded; send is called statically.
        HttpManager.getInstance();
        HttpManager.send(msg);
    }


    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/live/checktype";
    }

    @Override
    public String getPostTextParam() {
        HashMap<String, String> params = new HashMap<>();
        params.put("vid", videoId);
        params.put("vtype", "" + videoType);
        return SignatureGen.sign(params);
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }

    @Override
    public int onRawResultContent(String s) {
        if (TextUtils.isEmpty(s)) {
            return 2;
        }

        try {
            JSONObject json = new JSONObject(s);
            // getInt and getJSONObject throw when status or data is missing, and the catch turns
            // that into 2. Only a reply with status 200 and a data object yields 1.
            if (json.getInt("status") == 200) {
                Result result = new Result();
                JSONObject data = json.getJSONObject("data");
                result.update = data.optInt("update");
                result.anchorLevel = data.optInt("anchor_level");
                result.voiceAnchorLevel = data.optInt("voice_anchor_level");
                setResultObject(result);
                return 1;
            }
        } catch (JSONException e) {
            // ignore.
        }
        return 2;
    }
}
