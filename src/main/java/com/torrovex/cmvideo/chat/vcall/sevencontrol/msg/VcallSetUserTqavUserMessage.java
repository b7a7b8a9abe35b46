/*
 * Sends the host's seat layout to /tqav/setSevenTqavUser as a GET request carrying vid and a JSON
 * array, tqavinfo, with one entry per active seat. The constructor stores the seat list and fixes
 * the stream size at 368 by 640 before the base-class signature, callback and build steps.
 * getGetTextParam turns each active seat's position into a grid rectangle from Beam9DimensUtils
 * and logs the array. onRawResultContent accepts any reply that parses as JSON.
 */
package com.torrovex.cmvideo.chat.vcall.sevencontrol.msg;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;
import com.cmcm.vcall.dimensutils.Beam9DimensUtils;
import com.ralviria.recordlib.service.util.KewlLiveLogger;
import com.torrovex.cmvideo.chat.vcall.host.QueryVCallSetTqavUserMessage;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.SevenVcallData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VcallSetUserTqavUserMessage extends SessionManager.BaseSessionHttpMsg2 {

    private String videoId;
    private List<SevenVcallData> users;
    private int streamHeight;
    private int streamWidth;
    private SevenVcallData host;

    public VcallSetUserTqavUserMessage(SevenVcallData host, String videoId, List<SevenVcallData> users, AsyncActionCallback callback) {
        super(true);
        this.videoId = videoId;
        this.users = users;
        // Every seat entry reports this same fixed 368 by 640 stream size.
        this.streamWidth = 368;
        this.streamHeight = 640;
        this.host = host;
        addSignature();
        setCallback(callback);
        build();
    }


    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/tqav/setSevenTqavUser";
    }

    @Override
    public String getPostTextParam() {
        return null;
    }

    @Override
    public Map<String, String> getGetTextParam() {
        Map<String, String> map = new HashMap<>();
        JSONArray jSONArray = new JSONArray();
        // A null or empty list leaves the array empty, so tqavinfo is sent as "[]".
        if (users != null && users.size() > 0) {
            int i = 0;
            while (i < users.size()) {
                // A seat is included only if it is non-null, vcalling is true and it has a
                // vCallUser. For example, from a list of four where one seat is not vcalling and
                // one has no vCallUser, the array holds two objects.
                if (users.get(i) != null && users.get(i).vcalling && users.get(i).vCallUser != null) {
                    SevenVcallData seat = users.get(i);
                    JSONObject object = new JSONObject();
                    try {
                        object.put("uid", seat.vCallUser.uid);
                        // The four interview values come from the grid rectangle for the seat's
                        // position, looked up once for each value.
                        object.put("interviewx", Beam9DimensUtils.getGridRect(seat.position).left);
                        object.put("interviewy", Beam9DimensUtils.getGridRect(seat.position).top);
                        object.put("interviewwidth", Beam9DimensUtils.getGridRect(seat.position).width());
                        object.put("interviewheight", Beam9DimensUtils.getGridRect(seat.position).height());

                        object.put("streamwidth", streamWidth);
                        object.put("streamheight", streamHeight);
                        object.put("cameraopen", seat.cameraClosed ? 1 : 0);
                        object.put("index", seat.position);
                        jSONArray.put(object);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                i++;
            }
        }
        map.put("vid", videoId);
        map.put("tqavinfo", jSONArray.toString());
        KewlLiveLogger.log("SevenVcallHost", "SevenVcallHost: " + jSONArray.toString());
        return map;
    }

    @Override
    public int onRawResultContent(String s) {
        if (TextUtils.isEmpty(s)) {
            return 2;
        }

        try {
            KewlLiveLogger.log("SevenVcallHost", "onRawResultContent: " + s);
            // The result object is an empty QueryVCallSetTqavUserMessage.Result, not this class's
            // nested Result. Callers get 1 for any reply that parses, whatever its status.
            QueryVCallSetTqavUserMessage.Result result = new QueryVCallSetTqavUserMessage.Result();
            // parsed only to make sure the response is valid JSON
            JSONObject jSONObject = new JSONObject(s);
            setResultObject(result);
            return 1;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return 2;
    }

    public static class Result {
    }

}
