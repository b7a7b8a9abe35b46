/*
 * Posts a signed request that creates a coin bonus in a video, optionally tied to a gift task, and
 * reports whether the server accepted it. The constructors store the values, set the callback and
 * call build(), which reads getBaseUrl and getPostTextParam. Parameters go only in the POST body,
 * since getGetTextParam returns null. onRawResultContent parses "data" into a Result, stores it
 * and returns 1 only when the server marked the bonus as successful.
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

/**
 * 用于发送红包任务。
 */
public class BonusSendMessage extends SessionManager.BaseSessionHttpMsg2 {

    private String userId;
    private String videoId;
    private int coinType;
    private String coinNumber;
    private String coinShareNumber;
    private String coinDesc;
    private int taskType;
    private String giftId;
    private String taskNumber;

    public static class Result {
        public int remainGold; // 用户的金币余额
        public boolean success;
    }

    public BonusSendMessage(String userId, String videoId, int coinType,
                            String coinNumber, String coinShareNumber, String coinDesc, AsyncActionCallback cb) {
        // The short form fills taskType 0 and an empty gift id and task number.
        this(userId, videoId, coinType, coinNumber, coinShareNumber, coinDesc, 0, "", "", cb);
    }

    public BonusSendMessage(String userId, String videoId, int coinType,
                            String coinNumber, String coinShareNumber, String coinDesc, int taskType, String giftId,
                            String taskNumber, AsyncActionCallback cb) {
        super(true);
        this.userId = userId;
        this.videoId = videoId;
        this.coinType = coinType;
        this.coinNumber = coinNumber;
        this.coinShareNumber = coinShareNumber;
        this.coinDesc = coinDesc;
        this.taskType = taskType;
        this.giftId = giftId;
        this.taskNumber = taskNumber;
        setCallback(cb);

        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/redPacket/coinSend";
    }

    @Override
    public String getPostTextParam() {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("uid", userId);
        param.put("vid", videoId);
        param.put("coin_type", coinType+"");
        param.put("coin_number", coinNumber);
        param.put("coin_share_number", coinShareNumber);
        param.put("coin_desc", coinDesc);

        // With coinType 0 the task fields are left out of the body. Any other coin type adds them,
        // including the empty defaults from the short constructor.
        if (coinType != 0) {
            param.put("task_type", taskType+"");
            param.put("gift_id", giftId);
            param.put("task_number", taskNumber);
        }

        // SignatureGen.signParams turns the map into the body text, so every parameter must be put
        // into the map before this call.
        return SignatureGen.signParams(param);
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }

    @Override
    public int onRawResultContent(String stringJson) {
        if (TextUtils.isEmpty(stringJson)) {
            return 2;
        }
        try {
            JSONObject json = new JSONObject(stringJson);
            JSONObject dataJson = json.getJSONObject("data");
            Result result = parseResult(dataJson);
            if (result != null) {
                setResultObject(result);
                // The Result is stored even when the bonus failed, so the callback can read it,
                // but the code returned is then 2.
                if (result.success) {
                    return 1;
                } else {
                    return 2;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 2;
    }

    private static Result parseResult(JSONObject dataJson) {
        if (dataJson == null) {
            return null;
        }
        Result info = new Result();
        info.success = true;
        // A "cstatus" of 0 or missing marks failure and leaves remainGold at 0. Any other value,
        // such as 1, counts as success and reads "remainGold", which defaults to 0 when absent.
        if(dataJson.optInt("cstatus", 0) == 0) {
            info.success = false;
        } else {
            info.remainGold = dataJson.optInt("remainGold");
        }
        return info;
    }
}
