/*
 * Fetches guard stage data for the given id and turns the JSON reply into a GuardStage. The
 * constructor adds a signature and sets the callback before build(). getPostTextParam sends a
 * signed map holding the id as the POST body, and no GET parameters are sent. onRawResultContent
 * reads the top-level fields, then each charge stage and its time options through
 * parseSelectTimes, and stores the GuardStage as the result object.
 */
package com.cmcm.user.guardin;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GuardStageMessage extends SessionManager.BaseSessionHttpMsg2 {


    private final String userId;

    public GuardStageMessage(String id, AsyncActionCallback iAsyncActionCallback) {
        super(true);
        this.userId = id;
        addSignature();
        setCallback(iAsyncActionCallback);
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/newGuard/chageStageV2";
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }

    @Override
    public String getPostTextParam() {
        HashMap<String, String> params = new HashMap<>();
        params.put("userID", this.userId);
        return SignatureGen.sign(params);
    }

    @Override
    public int onRawResultContent(String s) {


        // A null or empty body returns 2 without any parsing.
        if (TextUtils.isEmpty(s)) {
            return 2;
        }
        try {
            JSONObject jsonObject = new JSONObject(s);
            int code = jsonObject.optInt("status");
            // Only status 200 can return 1. A 200 reply with no data object also returns 1, but no
            // result object is set.
            if (code == 200) {
                JSONObject data = jsonObject.optJSONObject("data");
                if (data != null) {
                    GuardStage guardStage = new GuardStage();
                    // These numeric fields arrive as strings and go through parseInt/parseLong. A
                    // non-numeric value throws NumberFormatException, which is caught below, and
                    // the whole reply returns 2. A missing key uses its default, e.g. -1 here,
                    // which makes hasCurrentStage false.
                    guardStage.currentStageId = Integer.parseInt(data.optString("currentStageID", "-1"));
                    guardStage.currentStage = data.optString("currentStage");
                    guardStage.leftTime = Long.parseLong(data.optString("leftTime", "-1"));
                    guardStage.currentType = data.optInt("currentType");
                    // renew and showBuy are true only for the value 1; a missing key (-1) or any
                    // other number gives false.
                    guardStage.renew = Integer.parseInt(data.optString("renew", "-1")) == 1;
                    guardStage.showBuy = Integer.parseInt(data.optString("showBuy", "-1")) == 1;
                    guardStage.leftDay = Integer.parseInt(data.optString("leftDay", "0"));
                    guardStage.exchangeDay = Integer.parseInt(data.optString("exchangeDay", "-1"));


                    // chargeStages is a non-null list after a successful parse, left empty when
                    // the array is missing, so getCurrentChargeStage can fall back to it.
                    guardStage.chargeStages = new ArrayList<>();

                    JSONArray dataArray = data.optJSONArray("chageStage");
                    if (dataArray != null) {
                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject oneStageObject = dataArray.optJSONObject(i);
                            // Entries that are not JSON objects are skipped instead of failing the
                            // parse.
                            if (oneStageObject != null) {
                                GuardStage.ChargeStage chargeStage = new GuardStage.ChargeStage();
                                chargeStage.type = oneStageObject.optInt("type");
                                chargeStage.selectTimes = parseSelectTimes(oneStageObject.optJSONArray("list"));
                                guardStage.chargeStages.add(chargeStage);


                            }
                        }

                    }
                    setResultObject(guardStage);

                }
                return 1;
            }
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
        return 2;
    }

    /**
     * Returns an empty list for a null array, never null. Missing fields in an entry default to 0
     * or an empty string through the opt getters.
     */
    private static List<GuardStage.GuardSelectTime> parseSelectTimes(JSONArray selectTimesArray) {
        List<GuardStage.GuardSelectTime> selectTimes = new ArrayList<>();
        if (selectTimesArray == null) {
            return selectTimes;
        }
        for (int i = 0; i < selectTimesArray.length(); i++) {
            JSONObject timeObj = selectTimesArray.optJSONObject(i);
            if (timeObj != null) {
                GuardStage.GuardSelectTime guardInfoBean = new GuardStage.GuardSelectTime();

                guardInfoBean.type = timeObj.optInt("type");
                guardInfoBean.selfSelect = timeObj.optInt("selfSelect");
                guardInfoBean.stageId = timeObj.optString("stageId");
                guardInfoBean.stage = timeObj.optString("stage");
                guardInfoBean.price = timeObj.optInt("price");
                guardInfoBean.discountPrice = timeObj.optInt("discountPrice");

                selectTimes.add(guardInfoBean);
            }
        }
        return selectTimes;
    }


}
