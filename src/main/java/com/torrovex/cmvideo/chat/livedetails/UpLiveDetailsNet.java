/*
 * Requests live-session details for a video and user from the getdetails endpoint and parses the
 * JSON reply into an UpLiveDetailsData. The constructor stores the ids, then signs the message,
 * attaches the callback and builds it. getPostTextParam supplies the signed vid and uid, and
 * onRawResultContent turns the body into a result code: 1 with a result object on success, 2
 * otherwise.
 */
package com.torrovex.cmvideo.chat.livedetails;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpLiveDetailsNet extends SessionManager.BaseSessionHttpMsg2 {
    private String videoId;
    private String userId;

    /**
     * videoId and userId are assigned before addSignature, setCallback and build run, so anything
     * those calls read through getPostTextParam already sees both ids.
     */
    public UpLiveDetailsNet(String vid, String uid, AsyncActionCallback callback) {
        super(true);
        userId = uid;
        videoId = vid;
        addSignature();
        setCallback(callback);
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/live/getdetails";
    }

    @Override
    public String getPostTextParam() {
        // Both ids go into one map, which SignatureGen.sign turns into the POST text.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("vid", videoId);
        params.put("uid", userId);
        return SignatureGen.sign(params);
    }

    @Override
    public int onRawResultContent(String str) {

        // An empty or null body counts as failure, code 2, with no result object set.
        if (TextUtils.isEmpty(str)) {
            return 2;
        }
        try {

            JSONObject root = new JSONObject(str);

            // Success needs status 200 and a data object. A missing status reads as 0 through
            // optInt, so it fails.
            if (root.optInt("status") == 200) {
                JSONObject data = root.optJSONObject("data");

                if (data != null) {

                    UpLiveDetailsData upLiveDetailsData = new UpLiveDetailsData();

                    JSONArray gifterlist = data.optJSONArray("gifter_list");

                    ArrayList<UpLiveDetailsGifterInfo> infoList = new ArrayList<UpLiveDetailsGifterInfo>();

                    // A missing gifter_list (optJSONArray returns null) gives an empty list, and
                    // each element must be an object.
                    for(int i=0; gifterlist != null && i<gifterlist.length(); i++)
                    {
                        UpLiveDetailsGifterInfo info = new UpLiveDetailsGifterInfo();
                        info.contribution = gifterlist.optJSONObject(i).optInt("contribution");
                        info.avatarUrl = gifterlist.optJSONObject(i).optString("face");
                        info.nickname = gifterlist.optJSONObject(i).optString("nickname");
                        info.uid = gifterlist.optJSONObject(i).optString("uid");
                        infoList.add(info);
                    }

                    upLiveDetailsData.gifterList = infoList;

                    // Missing counters read as 0 through optLong, so a partial data object still
                    // succeeds; e.g. with no live_time the dialog's timer starts from zero.
                    upLiveDetailsData.diamonds = data.optLong("live_diamonds");
                    upLiveDetailsData.fans = data.optLong("live_fans");
                    upLiveDetailsData.star = data.optLong("live_star");
                    upLiveDetailsData.praise = data.optLong("live_praise");
                    upLiveDetailsData.liveTime = data.optLong("live_time");
                    setResultObject(upLiveDetailsData);
                    return 1;
                }
            }

            return 2;
        } catch (JSONException e) {
            e.printStackTrace();
            return 2;
        }
    }

    @Override
    public Map<String, String> getGetTextParam() {
        // Returns null; the vid and uid travel only in the POST text.
        return null;
    }
}
