/*
 * Fetches one page of a user's visitor or share message list over GET, with page and tuid as query
 * parameters and no signature step. The reply's data array becomes a list of AccountInfo objects.
 * type picks the endpoint path, page is sent as given, and the parsed list becomes the result with
 * code 1.
 */
package com.cmcm.letter.message;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.account.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgVisitListMessage extends SessionManager.BaseSessionHttpMsg2 {
    private int type;
    private int page;
    public MsgVisitListMessage(int mType, int curPage, AsyncActionCallback callback) {
        super(false);
        type = mType;
        page = curPage;
        setCallback(callback);
        build();
    }

    public String getBaseUrl() {
        // type 1 selects getvisitormsglist and type 2 getsharemsglist under /Statistics/; any
        // other value throws IllegalArgumentException when the URL is requested, not when the
        // message is constructed.
        String url = ServerAddressUtils.getApiBaseUrl() + "/Statistics/";
        switch (type) {
            case 1:
                url = url + "getvisitormsglist";
                break;
            case 2:
                url = url + "getsharemsglist";
                break;
            default:
                throw new IllegalArgumentException("bad type");
        }
        return url;
    }

    public Map<String, String> getGetTextParam() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("page", page + "");
        params.put("tuid", AccountManager.getInstance().getUserId());

        return params;
    }

    public String getPostTextParam() {
        return null;
    }
    public int onRawResultContent(String content) {
        // There is no empty-body or status check. A body that parses and holds a data array
        // returns 1 whatever its status, and an empty body fails in the JSONObject constructor and
        // returns 2.
        try {
            JSONObject json = new JSONObject(content);
            AccountInfo info;
            List<AccountInfo> letterInfoList = new ArrayList<AccountInfo>();
            JSONArray arrayData = json.getJSONArray("data");
            if (arrayData != null) {
                for(int index =0; index<arrayData.length(); index++) {
                    // The strict get calls mean one entry lacking any of these keys aborts the
                    // whole parse with 2, discarding entries already read.
                    JSONObject obj = arrayData.getJSONObject(index);
                    info = new AccountInfo();
                    info.userId = obj.getString("uid");
                    info.nickname = obj.getString("nickname");
                    info.sex = obj.getString("sex");
                    info.face = obj.getString("face");
                    info.isVerified = obj.getInt("is_verified");
                    info.createTime = obj.getInt("level");
                    info.followerCount = obj.getInt("follower_count");
                    int relation = obj.getInt("relation");
                    // relation 50001 or 50008 marks the account private; any other value, e.g. 0,
                    // leaves isPrivate false.
                    if (relation == 50001 || relation == 50008) {
                        info.isPrivate = true;
                    } else {
                        info.isPrivate = false;
                    }
                    letterInfoList.add(info);
                }
            }
            setResultObject(letterInfoList);
            return 1;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 2;
    }
}
