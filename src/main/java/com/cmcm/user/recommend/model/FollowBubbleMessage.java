package com.cmcm.user.recommend.model;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.SessionManager;
import com.cmcm.user.recommend.presenter.BO.FollowBubbleBo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FollowBubbleMessage extends SessionManager.BaseSessionHttpMsg2 {

    /**
     * Requests may be batched and are retried once.
     */
    public FollowBubbleMessage(final AsyncActionCallback callback) {
        super(false);
        setCallback(callback);
        setCanBatch(true);
        setRetry(1);
        build();
    }


    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/Follow/bubbleNotification";
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }

    @Override
    public String getPostTextParam() {
        return null;
    }

    /**
     * Returns 1 for status 200 and 2 for empty content, any other status, malformed JSON or data
     * without a list.
     */
    @Override
    public int onRawResultContent(String content) {
        try {
            if (TextUtils.isEmpty(content)) {
                return 2;
            }
            JSONObject jsonObject = new JSONObject(content);
            if (jsonObject.optInt("status") == 200) {
                FollowBubbleBo followBubbleBo = new FollowBubbleBo();
                JSONObject data = jsonObject.optJSONObject("data");
                if (data != null) {
                    // Maps type "live" to 0 and any other type to 1, stored in the total field.
                    followBubbleBo.total = data.optString("type").equals("live")?0:1;
                    // The server's total goes into the offset field.
                    followBubbleBo.offset = data.optInt("total");
                    JSONArray listArr = data.optJSONArray("list");
                    List<AccountInfo> list = new ArrayList<AccountInfo>();
                    // listArr is null when "list" is missing; such a reply counts as an error.
                    if (listArr == null) {
                        return 2;
                    }
                    for (int j = 0; j < listArr.length(); j++) {
                        // At most the first three icons are kept.
                        if(j>=3)break;
                        JSONObject listItem = listArr.getJSONObject(j);
                        AccountInfo accountInfo = new AccountInfo();
                        accountInfo.face = listItem.optString("icon");
                        list.add(accountInfo);
                    }
                    followBubbleBo.accounts = list;
                    setResultObject(followBubbleBo);
                }
                // Status 200 counts as success even when no data object was set as the result.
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
