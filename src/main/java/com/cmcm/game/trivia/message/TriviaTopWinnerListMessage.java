/*
 * Requests one page of the top winner list for a trivia game from the topWinnerList endpoint and
 * returns the server's "data" object.
 */
package com.cmcm.game.trivia.message;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TriviaTopWinnerListMessage extends SessionManager.BaseSessionHttpMsg2 {

    /**
     * Nothing shown changes page, pageSize or listType, so every request asks for page 1 with 50
     * entries and list type 4.
     */
    private int page = 1;
    private int pageSize = 50;
    private int listType = 4;
    private String uid;
    private String vid;
    private String hostUid;
    private int index;
    private String gid;
    private int moneyUnit;

    public TriviaTopWinnerListMessage(String uid, String vid, String hostUid, int index, String gid, int moneyUnit, AsyncActionCallback cb) {
        super(true);
        this.uid = uid;
        this.vid = vid;
        this.index = index;
        this.gid = gid;
        this.hostUid = hostUid;
        this.moneyUnit = moneyUnit;

        addSignature();
        setCallback(cb);
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/liveGameTrivia/topWinnerList";
    }

    /**
     * Optional values are sent only when set: uid, vid and gid when non-empty, and index when
     * above 0. hostuid and money_unit are always sent. With index 0 and an empty gid, the map
     * holds page, pagesize, listtype, hostuid and money_unit, plus uid and vid if given.
     */
    @Override
    public String getPostTextParam() {
        HashMap<String, String> paramsObjectMap = new HashMap<String, String>();
        // Parameter keys differ from the field names (pagesize, listtype, hostuid, money_unit), so
        // renaming a field does not change what the server receives.
        paramsObjectMap.put("page", page + "");
        paramsObjectMap.put("pagesize", pageSize + "");
        paramsObjectMap.put("listtype", listType + "");
        if(!TextUtils.isEmpty(uid)) {
            paramsObjectMap.put("uid", uid);
        }
        if(!TextUtils.isEmpty(vid)) {
            paramsObjectMap.put("vid", vid);
        }
        if(index > 0) {
            paramsObjectMap.put("index", "" + index);
        }
        if(!TextUtils.isEmpty(gid)) {
            paramsObjectMap.put("gid", gid);
        }
        paramsObjectMap.put("hostuid", hostUid);
        paramsObjectMap.put("money_unit", ""+moneyUnit);

        return SignatureGen.signParams(paramsObjectMap);
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }

    /**
     * Status 200 returns 1 and stores "data" only when it is present. Any other status, or a body
     * that fails to parse, returns 2.
     */
    @Override
    public int onRawResultContent(String content) {
        try {
            JSONObject jsonObject = new JSONObject(content);
            int status = jsonObject.optInt("status");
            if (status == 200) {
                JSONObject object = jsonObject.optJSONObject("data");
                if(object != null){
                    setResultObject(object);
                }
                return 1;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return 2;
    }
}
