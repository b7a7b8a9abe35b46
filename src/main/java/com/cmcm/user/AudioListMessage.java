/*
 * Builds the signed POST request for one page of the audio list and turns the raw response into a
 * JSON result object. Requests always carry a page size of 30 plus the page index given to the
 * constructor, and they are marked as batchable.
 */
package com.cmcm.user;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AudioListMessage extends SessionManager.BaseSessionHttpMsg2 {
    private int pageIndex;
    private int pageSize;

    public AudioListMessage(int pIndex, int pSize, AsyncActionCallback cb) {
        super(true);
        pageIndex = pIndex;
        pageSize = 30;
        setCallback(cb);
        setCanBatch(true);
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getAudioGamesUrl();
    }

    @Override
    public Map<String, String> getGetTextParam() {
        // No GET parameters; everything goes in the signed POST body.
        return null;
    }

    @Override
    public String getPostTextParam() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("page_size", pageSize + "");
        params.put("page_index", pageIndex + "");
        params.put("pid", "8");
        params.put("posid", "8030");
        return SignatureGen.sign(params);
    }

    @Override
    public int onRawResultContent(String result) {
        if (TextUtils.isEmpty(result)) {
            return 2;
        }

        try {
            JSONObject jsonObject = new JSONObject(result);
            setResultObject(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return 1;
    }
}
