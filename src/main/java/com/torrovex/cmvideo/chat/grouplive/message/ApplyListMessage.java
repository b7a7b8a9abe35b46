/*
 * Builds the applyList request for a group live and turns its JSON reply into an ApplyListData.
 * The constructor stores vid, vtype and time, then signs, registers the callback, enables batching
 * and builds the message, so all fields must be set before build runs. The POST body carries the
 * URL-encoded non-empty fields, and the parsed reply is stored as the message's result object.
 */
package com.torrovex.cmvideo.chat.grouplive.message;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApplyListMessage extends SessionManager.BaseSessionHttpMsg2 {

    private String vtype, vid, time;

    /**
     * The fields are assigned before build, which relies on them being set.
     */
    public ApplyListMessage(String vtype, String vid, String time, AsyncActionCallback cb) {
        super(false);
        this.vid = vid;
        this.vtype = vtype;
        this.time = time;
        addSignature();
        this.setCallback(cb);
        this.setCanBatch(true);
        this.build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/groupLive/applyList";
    }

    @Override
    public String getPostTextParam() {
        // Each value is UTF-8 URL-encoded, and an empty or null value leaves its pair out
        // entirely.
        StringBuilder sb = new StringBuilder();
        try {
            if (!TextUtils.isEmpty(vid)) {
                sb.append("vid=" + URLEncoder.encode(vid, "UTF-8"));
            }
            if (!TextUtils.isEmpty(time)) {
                sb.append("&time=" + URLEncoder.encode(time, "UTF-8"));
            }
            if (!TextUtils.isEmpty(vtype)) {
                sb.append("&vtype=" + URLEncoder.encode(vtype, "UTF-8"));
            }
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
            // On an encoding failure the request is sent with an empty body.
            return "";
        }
        return sb.toString().trim();
    }

    @Override
    public Map<String, String> getGetTextParam() {
        // This request supplies no query parameters.
        return null;
    }

    @Override
    public int onRawResultContent(String rawContent) {
        try {
            JSONObject jo = new JSONObject(rawContent);
            int status = jo.optInt("status");
            // Status 200 returns 1 even when "data" is missing; in that case no result object is
            // set, so callers can receive null.
            if (status == 200) {
                JSONObject data = jo.optJSONObject("data");
                if (data != null) {
                    ApplyListData d = new ApplyListData();
                    d.isApply = data.optInt("isapply");
                    d.totalApply = data.optInt("totalApply");
                    JSONArray applyArray = data.optJSONArray("applylist");
                    if (applyArray != null) {
                        d.applyList = new ArrayList<GroupLiveApplyOrCancelData.ApplyUserInfo>();
                        for (int i = 0; i < applyArray.length(); i++) {
                            // Each array entry is read as a string and parsed by
                            // ApplyUserInfo.fromJson, so a malformed entry still adds an object
                            // holding default values.
                            String a = applyArray.optString(i);
                            GroupLiveApplyOrCancelData.ApplyUserInfo u = GroupLiveApplyOrCancelData.ApplyUserInfo.fromJson(a);
                            d.applyList.add(u);
                        }
                    }
                    this.setResultObject(d);
                }
                return 1;
            } else {
                // A non-200 status and malformed JSON both return 2 and leave no result object
                // set.
                return 2;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return 2;
        }
    }
}
