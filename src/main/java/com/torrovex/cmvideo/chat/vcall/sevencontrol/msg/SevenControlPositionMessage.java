/*
 * Builds a signed HTTP POST to the group live controlPosition endpoint and parses the reply into a
 * Result. The constructor assigns the request fields and fixes vtype at 8 before calling
 * addSignature, setCallback and build in that order. getPostTextParam supplies the body.
 * onRawResultContent turns the response into an int code and, on status 200, a Result for the
 * callback.
 */
package com.torrovex.cmvideo.chat.vcall.sevencontrol.msg;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SevenControlPositionMessage extends SessionManager.BaseSessionHttpMsg2 {

    private String vid;

    private int jointype;

    private int index;

    private int vtype;

    private boolean close;


    public SevenControlPositionMessage(String vid , int jointype , int index , boolean close, AsyncActionCallback callback) {
        super(true);

        this.vid = vid;
        this.jointype = jointype;
        this.index = index;
        this.vtype = 8;
        this.close = close;

        addSignature();
        setCallback(callback);

        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/groupLive/controlPosition";
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }

    /**
     * Every value is sent as a string: numbers by concatenation, close as "1" or "0", and the
     * current user's id taken from AccountManager. SignatureGen.buildSignedParams turns the map
     * into the body text.
     */
    @Override
    public String getPostTextParam() {

        Map<String,String> paramsMap = new HashMap<>();

        paramsMap.put("vid" , vid);
        paramsMap.put("jointype" , jointype+"");
        paramsMap.put("vtype" , vtype+"");
        paramsMap.put("index" , index+"");
        paramsMap.put("close" , close ? "1" : "0");
        paramsMap.put("uid" , AccountManager.getInstance().getUserId()+"");

        return SignatureGen.buildSignedParams(paramsMap);

    }

    /**
     * Returns 2 for an empty body, a status other than 200 or unparsable JSON, and 1 only when
     * status is 200. In that case the data object's jointype, result and curposition fill a Result
     * handed to setResultObject, and curPosition is true only when curposition is 1.
     */
    @Override
    public int onRawResultContent(String result) {
        if (TextUtils.isEmpty(result)) {
            return 2;
        }

        try {
            JSONObject data = new JSONObject(result);
            int status = data.optInt("status");
            if (status == 200) {
                JSONObject results = data.optJSONObject("data");
                Result result1 = new Result();
                result1.jointype = results.optInt("jointype");
                result1.resultCode = results.optInt("result");
                result1.curPosition = results.optInt("curposition") == 1;
                setResultObject(result1);
                return 1;
            } else {
                return 2;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return 2;
    }

    /**
     * Non-static inner class, so each instance is tied to the enclosing message that created it.
     */
    public class Result {
        public int jointype;
        public int resultCode;
        public boolean curPosition;
    }

}
