/*
 * Requests the game hub list and parses the data array into GameBean objects. The constructor adds
 * the signature, sets the callback and then builds. The body always asks for page 1, signed
 * through SignatureGen.
 */
package com.cmcm.game.match.api;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.game.match.dao.GameBean;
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

public class GameCenterRequest extends SessionManager.BaseSessionHttpMsg2 {

    /**
     * Fixed at 1, so only the first page can be requested.
     */
    private final int page = 1;

    public GameCenterRequest(AsyncActionCallback callback) {
        super(false);

        addSignature();
        setCallback(callback);
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/gameHub/hubList";
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }

    @Override
    public String getPostTextParam() {
        HashMap<String, String> params = new HashMap<>();

        params.put("page", String.valueOf(page));

        return SignatureGen.sign(params);
    }

    /**
     * An empty data array still succeeds with an empty list; a missing array, a non-200 status or
     * any element that is not an object returns 2.
     */
    @Override
    public int onRawResultContent(String content) {
        if (TextUtils.isEmpty(content)) {
            return 2;
        }

        List<GameBean> list = new ArrayList<>();

        try {
            JSONObject jsonObject = new JSONObject(content);
            int errn = jsonObject.optInt("status");

            if (errn == 200) {

                JSONArray data = jsonObject.optJSONArray("data");
                if (data != null) {

                    for (int index = 0; index < data.length(); index++) {
                        JSONObject item = data.getJSONObject(index);
                        list.add(GameBean.fromJson(item));
                    }

                    setResultObject(list);
                    return 1;
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return 2;
    }
}
