/*
 * Sends a group-live apply or cancel request for a user and parses the reply into a Result. Both
 * constructors store the fields and then build; the shorter one sends jointype and index as 0. The
 * POST body joins the request fields with the device's CPU core count, maximum CPU frequency and
 * total memory, and hands the map to SignatureGen, whose output becomes the body. A reply that
 * parses always returns 1 and carries the server status inside Result.
 */
package com.torrovex.cmvideo.chat.grouplive.message;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.device.DeviceUtils;
import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplyOrCancelMessage extends SessionManager.BaseSessionHttpMsg2 {

    private String vid;
    private int joinType, index;
    private String opUid;
    private String type;
    private String vtype;

    public ApplyOrCancelMessage(String vtype, String vid, String uid, String type, int joinType, int index, AsyncActionCallback cb) {
        super(true);
        this.vid = vid;
        this.joinType = joinType;
        this.index = index;
        this.opUid = uid;
        this.type = type;
        this.vtype = vtype;
        this.setCallback(cb);
        this.build();
    }

    /**
     * This is equivalent to the longer constructor called with joinType 0 and index 0.
     */
    public ApplyOrCancelMessage(String vtype, String vid, String uid, String type, AsyncActionCallback cb) {
        super(true);
        this.vid = vid;
        this.joinType = 0;
        this.index = 0;
        this.opUid = uid;
        this.type = type;
        this.vtype = vtype;
        this.setCallback(cb);
        this.build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/groupLive/applyOrCancel";
    }

    @Override
    public String getPostTextParam() {
        // The numeric fields are sent as decimal strings, for example "0" from the shorter
        // constructor.
        Map<String, String> params = new HashMap<>();
        params.put("vid", vid);
        params.put("type", type);
        params.put("opUid", opUid);
        params.put("vtype", vtype);
        params.put("jointype", joinType+"");
        params.put("index", index+"");
        params.put("cores", DeviceUtils.getCpuCoreCount() + "");
        params.put("freq", DeviceUtils.getCpuMaxFreqKhz() + "");
        params.put("memory",
                DeviceUtils.getTotalMemory(ApplicationDelegate.getContext())
                        + "");
        // The request body is whatever buildSignedParams produces from this map.
        return SignatureGen.buildSignedParams(params);
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }


    /**
     * Reply fields other than status stay 0 unless status was 200 and a "data" object was present.
     */
    public class Result {
        public int status;
        public int result;
        public int joinType;
        public int curPosition;
    }

    @Override
    public int onRawResultContent(String rawContent) {
        try {
            JSONObject jo = new JSONObject(rawContent);
            int status = jo.optInt("status");
            Result d = new Result();
            d.status = status;
            JSONObject data = jo.optJSONObject("data");
            if (data != null && status == 200) {
                d.result = data.optInt("result");
                d.joinType = data.optInt("jointype");
                d.curPosition = data.optInt("curposition");
            }
            // A non-200 reply still returns 1, so callers must read Result.status to tell success
            // from failure.
            this.setResultObject(d);
            return 1;
        } catch (JSONException e) {
            e.printStackTrace();
            // On a parse failure the result object is the Integer -1 rather than a Result, so
            // callers must check its type before casting it.
            this.setResultObject(-1);
            return 2;
        }
    }
}
