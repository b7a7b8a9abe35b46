/*
 * Asks the API's /home/delvideoposter endpoint to delete one video poster and turns the JSON reply
 * into a status code. The constructor stores the poster item and callback, then calls build();
 * getBaseUrl and getPostTextParam describe the request, and onRawResultContent reads the reply.
 */
package com.cmcm.user.message;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.SessionManager;
import com.ralviria.recordlib.service.util.LogHelper;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteUserVideoMessage extends SessionManager.BaseSessionHttpMsg2 {
    private AccountInfo.PosterItem posterItem;

    public DeleteUserVideoMessage(AccountInfo.PosterItem posterItem, AsyncActionCallback callback) {
        super(true);
        this.posterItem = posterItem;
        setCallback(callback);
        build();
    }

    @Override
    public int onRawResultContent(String content) {
        LogHelper.d("DeleteUserVideoMessage", "onRawResultContent = " + content);
        if (TextUtils.isEmpty(content)) {
            return 2;
        }
        try {
            int status = new JSONObject(content).optInt("status");
            if (status == 200) {
                return 1;
            }
            return 2;
        } catch (JSONException e) {
            e.printStackTrace();
            return 2;
        }
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }

    @Override
    public String getPostTextParam() {
        // coverUrl comes from bigPoster and videoUrl from caption; SignatureGen.signParams turns
        // the map into the body string.
        Map<String, String> params = new HashMap();
        params.put("coverUrl", this.posterItem.bigPoster);
        params.put("videoUrl", this.posterItem.caption);
        return SignatureGen.signParams(params);
    }
    
    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/home/delvideoposter";
    }
}
