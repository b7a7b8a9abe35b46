/*
 * Posts a signed data report for a live video to the dataReport endpoint. The report carries
 * heartbeat stats, the poor-streaming and host flags, the comment count, the tqav info and the
 * video type. The stats are pulled from the callback while the POST body is built and are kept on
 * the instance. On a result other than 1, that same list goes back through onHeartStats. A parsed
 * response with status 200 passes its data object to onData.
 */
package com.cmcm.cmlive.activity;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.cmlive.activity.fragment.UpLiveHeartBeatStat;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.account.SessionManager;
import com.ralviria.recordlib.service.util.KewlLiveLogger;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HeartBeatMessageWithQosData extends SessionManager.BaseSessionHttpMsg2 {
    String videoId;
    boolean isHost;
    boolean poorStreaming;
    IHeartBeatMessageWithQosDataCallback callback;
    /**
     * Filled by getPostTextParam and read again in the result callback; stays null when no
     * callback was given.
     */
    ArrayList<UpLiveHeartBeatStat.HeartStatData> heartStats;
    int commentCount;
    String extraInfo;
    String tqavInfo = "";
    int videoType = 1;

    public HeartBeatMessageWithQosData(String videoId, String extraInfo, boolean isHost, int commentCount, String tqavInfo, int videoType, IHeartBeatMessageWithQosDataCallback callback) {
        super(false);
        this.videoId = videoId;
        this.extraInfo = extraInfo;
        this.isHost = isHost;
        this.callback = callback;
        this.tqavInfo = tqavInfo;
        this.videoType = videoType;
        this.commentCount = commentCount;
        setCallback(new AsyncActionCallback() {
            @Override
            public final void onResult(int i, Object obj) {
                // Returns exactly the list taken for this request. On success the list is not
                // handed back.
                if (!(i == 1 || HeartBeatMessageWithQosData.this.callback == null)) {
                    HeartBeatMessageWithQosData.this.callback.onHeartStats(HeartBeatMessageWithQosData.this.heartStats);
                }
                KewlLiveLogger.log("heart result: " + i + ", vid : " + HeartBeatMessageWithQosData.this.videoId);
            }
        });
        build();
    }

    private boolean handleResponse(JSONObject jSONObject) {
        try {
            // Any parsed response with an integer status counts as success, whatever its value. It
            // fails only when status is missing, or when a 200 response lacks a data object.
            if (jSONObject.getInt("status") == 200) {
                JSONObject jSONObject2 = jSONObject.getJSONObject("data");
                if (!(jSONObject2 == null || this.callback == null)) {
                    this.callback.onData(jSONObject2);
                }
            }
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            KewlLiveLogger.log("heart error", e);
            return false;
        }
    }

    @Override
    public void onError(Exception exc) {
        KewlLiveLogger.log("heart error", exc);
    }

    @Override
    public String getBaseUrl() {
        StringBuilder sb = new StringBuilder();
        sb.append(ServerAddressUtils.getApiBaseUrl());
        sb.append("/live/dataReport");
        return sb.toString();
    }

    @Override
    public Map<String, String> getGetTextParam() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("userid", AccountManager.getInstance().getUserId());
        hashMap.put("videoid", this.videoId);
        return hashMap;
    }

    @Override
    public String getPostTextParam() {
        HashMap hashMap = new HashMap();
        // poorstreaming is sent as 1 normally and as 2 when the poorStreaming flag is set; ishost
        // is 1 or 0.
        String poorStreamingValue = "1";
        if (this.callback != null) {
            // getHeartStats is called each time the body is built, and statinfo is sent only when
            // a callback exists.
            this.heartStats = this.callback.getHeartStats();
            hashMap.put("statinfo", UpLiveHeartBeatStat.toJson(this.heartStats));
        }
        if (this.poorStreaming) {
            poorStreamingValue = "2";
        }
        hashMap.put("poorstreaming", poorStreamingValue);
        String isHostValue = "0";
        if (this.isHost) {
            isHostValue = "1";
        }
        hashMap.put("ishost", isHostValue);
        hashMap.put("comment_cnt", "" + this.commentCount);
        // Concatenation turns a null tqavInfo from the constructor into the text null instead of
        // leaving the key out.
        hashMap.put("tqavinfo", "" + this.tqavInfo);
        hashMap.put("vtype", "" + this.videoType);
        // The signed map forms the POST body, while userid and videoid travel as query parameters.
        return SignatureGen.sign(hashMap);
    }

    @Override
    public int onRawResultContent(String content) {
        try {
            if (handleResponse(new JSONObject(content))) {
                return 1;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 2;
    }

    public interface IHeartBeatMessageWithQosDataCallback {
        void onData(JSONObject jSONObject);

        void onHeartStats(ArrayList<UpLiveHeartBeatStat.HeartStatData> arrayList);

        ArrayList<UpLiveHeartBeatStat.HeartStatData> getHeartStats();
    }
}
