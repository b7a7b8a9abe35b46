/*
 * Tells the server, with a GET call to "/HPGame/zipgot" carrying the tuid, that a resource package
 * was downloaded. The message is built with a null callback, so no caller waits on the reply.
 * onRawResultContent still stores the raw "data" JSONObject as the result object.
 */
package com.cmcm.game.leveltemplet.message;

import android.text.TextUtils;

import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资源包下载成功后回调给服务器
 */
public class LevelTempletZipSuccessMessage extends SessionManager.BaseSessionHttpMsg2{
    private String tuid;
    
    public LevelTempletZipSuccessMessage(String tuid){
        super(true);
        this.tuid = tuid;
        setCallback(null);
        build();
    }
    
    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl()+"/HPGame/zipgot";
    }
    @Override
    public Map<String, String> getGetTextParam() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("tuid", tuid);
        return map;
    }
    @Override
    public String getPostTextParam() {
        return null;
    }
    
    @Override
    public int onRawResultContent(String rawContent) {
        // Gives 1 when a "data" object is present, and 2 for empty text, malformed JSON or a
        // missing "data" key.
        if(TextUtils.isEmpty(rawContent))
            return 2;
        try {
            JSONObject jsonObject=new JSONObject(rawContent);
            JSONObject data = jsonObject.getJSONObject("data");
            
            if(data != null){
                setResultObject(data);
                return 1;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        
        return 2;
    }
}
