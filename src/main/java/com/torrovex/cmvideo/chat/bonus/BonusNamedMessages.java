/*
 * Calls the sponsor endpoint for a video and parses who sponsored it and the treasure box
 * progress. The constructor stores the ids and the callback, then calls build(). The POST body is
 * the signed form of tuid, video_uid and videoid. The reply's "data.info" becomes a BonusNamedList
 * and "data.treasure_box" becomes a TaskBonusInfoBean. Either may be null, but the combined result
 * is still stored with code 1.
 */
package com.torrovex.cmvideo.chat.bonus;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BonusNamedMessages extends SessionManager.BaseSessionHttpMsg2 {
    private String videoUid,videoId,tuid;
    public BonusNamedMessages(String tuid,String videoUid,String videoId,AsyncActionCallback callback) {
        super(false);
        this.tuid = tuid;
        this.videoUid = videoUid;
        this.videoId = videoId;
        setCallback(callback);
        // Called only after the ids and callback are assigned.
        build();
    }

    /**
     * Result object; list is null when the reply lacks "info", and bean is null when it lacks
     * "treasure_box".
     */
    public class BonusMessageFromSponsor {
        public BonusNamedList list;
        public TaskBonusInfoBean bean;

    }

    public class BonusNamedList {
        public String uid;
        public String nickname;
        public String face;
        public String link;
    }

    /**
     * Filled from "treasure_box"; keys such as "task_schedule" and "next_standard_current" map to
     * the camel-case fields, and missing numbers become 0.
     */
    public class TaskBonusInfoBean {
        public String link;
        public String img;
        public int phase;
        public int taskSchedule;
        public String phaseText;
        public int current;
        public int nextStandardCurrent;
        public int standardMeasure;
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/redPacket/sponsor";
    }

    @Override
    public String getPostTextParam() {
        HashMap<String, String> reqMap = new HashMap<String, String>();

        reqMap.put("tuid", tuid);
        // A null or empty video owner id is sent as "0".
        if (TextUtils.isEmpty(videoUid)) {
            reqMap.put("video_uid", "0");
        } else {
            reqMap.put("video_uid", videoUid);
        }
        reqMap.put("videoid", videoId);
        // The body is whatever SignatureGen.sign produces from the three parameters.
        String se = SignatureGen.sign(reqMap);
        return se;
    }

    @Override
    public int onRawResultContent(String result) {
        if(TextUtils.isEmpty(result)){
            return 2;
        }
        try {
            // getJSONObject throws when "data" is missing, so that case ends in the catch and
            // returns 2.
            JSONObject result_data_object=(new JSONObject(result)).getJSONObject("data");
            BonusMessageFromSponsor ret = null;
            if (result_data_object != null) {

                JSONObject listObject = result_data_object.optJSONObject("info");
                JSONObject data1 = result_data_object.optJSONObject("treasure_box");
                BonusNamedList list = null;
                // Both sub-objects are read with optJSONObject, so a missing key leaves its field
                // null instead of failing.
                if (listObject != null && listObject != null) {
                    list = new BonusNamedList();
                    list.uid = listObject.optString("uid");
                    list.nickname = listObject.optString("nickname");
                    list.face = listObject.optString("face");
                    list.link = listObject.optString("link");
                }
                TaskBonusInfoBean bean = null;
                if (data1 != null && data1 != null) {
                    bean = new TaskBonusInfoBean();
                    bean.link = data1.optString("link");
                    bean.img = data1.optString("img");
                    bean.phase = data1.optInt("phase");
                    bean.taskSchedule = data1.optInt("task_schedule");
                    bean.phaseText = data1.optString("phase_text");
                    bean.current = data1.optInt("current");
                    bean.nextStandardCurrent = data1.optInt("next_standard_current");
                    bean.standardMeasure = data1.optInt("standard_measure");
                }
                // Built even when both parts are null. For example, "data": {} yields a result
                // with null list and bean, and code 1.
                ret = new BonusMessageFromSponsor();
                ret.list = list;
                ret.bean = bean;
            }
            if(ret != null) {
                setResultObject(ret);
                return 1;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 2;

    }

    @Override
    public Map<String, String> getGetTextParam() {
        // No query parameters; everything goes in the POST body.
        return null;
    }
}
