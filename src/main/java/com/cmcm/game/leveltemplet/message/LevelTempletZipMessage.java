/*
 * Asks the server for the download address of an activity resource package for one tuid and hands
 * the parsed reply to the caller's callback. getBaseUrl and getGetTextParam describe a GET call to
 * "/HPGame/getzip" with tuid as its only parameter, and getPostTextParam gives no body.
 * onRawResultContent turns the reply text into a Result holding the activity id, the active flag
 * and the package URL.
 */
package com.cmcm.game.leveltemplet.message;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取专题活动/明星打榜活动资源包的下载地址
 */
public class LevelTempletZipMessage  extends SessionManager.BaseSessionHttpMsg2{
    private String tuid;
    
    /**
     * tuid, the callback and the batch flag are all set before build(), which runs as the last
     * step.
     */
    public LevelTempletZipMessage(String tuid, AsyncActionCallback callback){
        super(false);
        this.tuid = tuid;
        setCallback(callback);
        setCanBatch(true);
        build();
    }
    
    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl()+"/HPGame/getzip";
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
        // Returns 1 with a Result stored through setResultObject, or 2 with nothing stored for
        // empty text, malformed JSON or a reply without a "data" object. Fields missing inside
        // "data" become "" or false.
        if(TextUtils.isEmpty(rawContent))
            return 2;
        try {
            JSONObject jsonObject=new JSONObject(rawContent);
            JSONObject data = jsonObject.getJSONObject("data");
            Result result = null;
            
            if(data != null){
                result = new Result();
                result.activeId = data.optString("activeid");    //当前专题活动Id
                result.hasActive = data.optInt("hasActive", 0)==1?true:false;
                result.zipUrl = data.optString("zipUrl");
            }
            
            if(result != null){
                setResultObject(result);
                return 1;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        
        return 2;
    }
    
    static public class Result {
        //专题活动
        public String activeId;
        
        //网络一切正常但可能没有活动，这样就不需要显示相应的东西
        public boolean hasActive;
        //资源包的下载地址
        public String zipUrl;
    }
}
