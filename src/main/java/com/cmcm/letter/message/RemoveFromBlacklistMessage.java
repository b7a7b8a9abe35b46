/*
 * Asks the server to take one user off the current user's blacklist and, on confirmed success,
 * removes the local mute record for that pair. The signed POST text carries the current user id as
 * "hostid", the target as "blackuid", and any common params. onRawResultContent returns 1 only
 * when the outer status is 200 and data.status is 1; every other handled path returns 2.
 */
package com.cmcm.letter.message;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.run.IOThreadHandler;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.AppUtil;
import com.torrovex.cmvideo.chat.SignatureGen;
import com.torrovex.db.DataManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoveFromBlacklistMessage extends SessionManager.BaseSessionHttpMsg2 {
    private String blackUid;

    public RemoveFromBlacklistMessage(String blackUid, AsyncActionCallback cb) {
        super(false);
        this.blackUid = blackUid;
        setCallback(cb);
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/converse/delHostidBlack";
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }

    @Override
    public String getPostTextParam() {
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("hostid", AccountManager.getInstance().getUserId());
        paramMap.put("blackuid", blackUid);
        Map<String, String> map = AppUtil.getCommonParams();
        if (map != null) {
            // Common params go in last, so any key they share with "hostid" or "blackuid" replaces
            // it.
            paramMap.putAll(map);
        }

        return SignatureGen.sign(paramMap);
    }

    @Override
    public int onRawResultContent(String result) {
        if (TextUtils.isEmpty(result)) {
            return 2;
        }

        try {
            JSONObject json = new JSONObject(result);
            if (json.optInt("status") != 200) {
                return 2;
            }

            JSONObject data = json.optJSONObject("data");
            int status = data.optInt("status");
            if (1 == status) {
                // The local unmute runs later on the IO thread, so it may finish after the caller
                // has already seen result 1.
                IOThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        //remove from blacklist
                        DataManager.getInstance().unmuteUser(blackUid, AccountManager.getInstance().getUserId());
                    }
                });

                return 1;
            } else if (0 == status) {
                return 2;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return 2;
    }
}
