/*
 * Switches the join type of a group live session by POSTing a signed body to
 * /groupLive/switchJoinType and, on success, hands back the join type and result the server
 * reports. The constructor fixes vtype at 8 and clearapply at true, then runs the base-class
 * addSignature, setCallback and build steps. getPostTextParam assembles the body, and
 * onRawResultContent fills a Result for the callback.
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

public class SevenSwitchJoinTypeMessage extends SessionManager.BaseSessionHttpMsg2 {

    /**
     * Holds the jointype and result integers read from the reply's data object; each is 0 when its
     * key is absent.
     */
    public class Result {
        public int joinType;
        public int result;
    }

    private String videoId;
    private int joinType;
    private int videoType;
    private boolean clearApply;

    public SevenSwitchJoinTypeMessage(String videoId, int joinType, AsyncActionCallback callback) {
        super(true);
        this.videoId = videoId;
        this.joinType = joinType;
        this.videoType = 8;
        this.clearApply = true;
        addSignature();
        setCallback(callback);
        build();
    }


    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/groupLive/switchJoinType";
    }

    @Override
    public String getPostTextParam() {
        HashMap<String, String> params = new HashMap<>();
        params.put("vid", videoId);
        params.put("jointype", "" + joinType);
        params.put("vtype", "" + videoType);
        params.put("clearapply", clearApply ? "1" : "0");
        // The uid is read from AccountManager each time the body is built, not stored by the
        // constructor.
        params.put("uid", "" + AccountManager.getInstance().getUserId());
        // The plain map is passed to SignatureGen.sign, and the string it returns becomes the POST
        // body.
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
            // Only status 200 reaches setResultObject. An empty reply, malformed JSON or any other
            // status returns 2 and sets no result object here.
            if (json.optInt("status") == 200) {
                JSONObject data = json.optJSONObject("data");
                Result result = new Result();
                result.joinType = data.optInt("jointype");
                result.result = data.optInt("result");
                setResultObject(result);
                return 1;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 2;
    }
}
