/*
 * HTTP request for one page of the nine-seat live list: a GET to /live/ninelist with page_size and
 * page_index, plus a signed POST body when type is 2. The constructor sets the callback and
 * signature before calling build. onRawResultContent returns 1 after storing the parsed JSON
 * object, and 2 for an empty or malformed body.
 */
package com.torrovex.cmvideo.chat.vcall.sevencontrol;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NineVideoListMessage extends SessionManager.BaseSessionHttpMsg2{

    private int type;
    private int pageIndex;
    private int pageSize;

    public NineVideoListMessage(int type, int pageIndex, AsyncActionCallback cb){
        super(true);
        this.type = type;
        this.pageIndex = pageIndex;
        // The page size is fixed at 30, so callers choose only the page index.
        this.pageSize = 30;

        this.setCallback(cb);

        this.addSignature();

        this.build();
    }

    @Override
    public String getBaseUrl() {
        StringBuilder sb = new StringBuilder();
        sb.append(ServerAddressUtils.getApiBaseUrl()).append("/live/ninelist");
        return sb.toString();
    }

    @Override
    public Map<String, String> getGetTextParam() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("page_size", "" + pageSize);
        map.put("page_index", "" + pageIndex);
        return map;
    }

    @Override
    public String getPostTextParam() {
        // Only type 2 sends a body, made of fixed pid and posid values signed by SignatureGen;
        // every other type returns null.
        if(type == 2){
            HashMap<String, String> kv = new HashMap<String, String>();
            kv.put("pid", "8");
            kv.put("posid", "8026");
            return SignatureGen.signParams(kv);
        }
        return null;
    }

    @Override
    public int onRawResultContent(String o) {
        // An empty body returns 2, the same code as a JSON parse failure, and no result object is
        // set.
        if (TextUtils.isEmpty(o))
            return 2;
        try {
            setResultObject(new JSONObject(o));
            return 1;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 2;
    }
}
