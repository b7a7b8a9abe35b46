/*
 * Posts the nine-seat grid layout for one vid to the setTqav endpoint and reports the outcome from
 * the reply status. getPostTextParam builds one JSON object per seat from
 * Beam9DimensUtils.getGridRect. It sends the array as tqavinfo alongside the vid, signed through
 * SignatureGen. The constructor assigns vid before addSignature, setCallback and build.
 */
package com.torrovex.cmvideo.chat.vcall.sevencontrol.msg;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;
import com.cmcm.vcall.dimensutils.Beam9DimensUtils;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SevenHostSetPositionMessage extends SessionManager.BaseSessionHttpMsg2{

    private String vid;

    public SevenHostSetPositionMessage(String vid,  AsyncActionCallback callback) {
        super(true);
        this.vid = vid;
        addSignature();
        setCallback(callback);
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/tqav/setTqav";
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }

    @Override
    public String getPostTextParam() {
        Map<String, String> paramsMap = new HashMap<>();

        JSONArray jsonArray = new JSONArray();

        // The loop counts from 1 to 9, but every key uses index = i - 1, so the seats are 0 to 8.
        // For example, i = 1 sends grid cell 0 with index 0.
        for (int i = 1; i <= 9; i++) {

            JSONObject jsonObject = new JSONObject();
            try {
                int index = i - 1;
                // Position comes from the cell's left and top, and size from width() and height()
                // of the same cell.
                jsonObject.put("interviewx", Beam9DimensUtils.getGridRect(index).left);
                jsonObject.put("interviewy", Beam9DimensUtils.getGridRect(index).top);
                jsonObject.put("interviewwidth", Beam9DimensUtils.getGridRect(index).width());
                jsonObject.put("interviewheight", Beam9DimensUtils.getGridRect(index).height());
                // Every seat carries the same fixed stream size, 368 by 640, and curposition 0.
                jsonObject.put("streamwidth", 368);
                jsonObject.put("streamheight", 640);
                jsonObject.put("index", index);
                jsonObject.put("curposition", 0);
                jsonArray.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        paramsMap.put("vid", vid);
        paramsMap.put("tqavinfo", jsonArray.toString());

        return SignatureGen.buildSignedParams(paramsMap);
    }

    /**
     * Returns 1 only for status 200, and 2 for an empty body, any other status or unparsable JSON.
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
                return 1;
            } else {
                return 2;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return 2;
    }
}
