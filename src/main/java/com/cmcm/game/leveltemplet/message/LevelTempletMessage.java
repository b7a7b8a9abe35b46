/*
 * Turns a raw JSON response into a Result of live-room activity fields plus a status code, without
 * sending any request itself. parseResult reads the "data" object and copies each known field,
 * using a default for any key that is absent. It pairs the Result with code 1, and any other
 * outcome gives code 2 with null. Result is a plain holder whose public fields callers read
 * directly.
 */
package com.cmcm.game.leveltemplet.message;

import android.text.TextUtils;
import android.util.Pair;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * APP片段化专题活动通用接口（主播，等级活动， lucky draw等）
 * 包含了直播间某些信息的获取
 */
public class LevelTempletMessage{
    
    /**
     * Pair.first is the status: 1 only when "data" was an object and a Result was built, 2 for
     * empty input, malformed JSON or a missing "data" key (getJSONObject throws JSONException,
     * caught below). Example: {"data":{"hasActive":1}} gives (1, Result) with hasActive true,
     * anchorRank -1, leftTime 0 and every string field "".
     */
    public static Pair<Integer, Result> parseResult(String rawContent){
        if(TextUtils.isEmpty(rawContent))
            return new Pair(2, null);
        try {
            JSONObject jsonObject=new JSONObject(rawContent);
            JSONObject data = jsonObject.getJSONObject("data");
            Result result = null;
            
            if(data != null){
                result = new Result();
                result.leftTime = data.optInt("leftTime");  //倒计时
                result.curLife = data.optInt("curLife");    //当前生命数 
                result.curLevel = data.optInt("curLevel");    //当前等级
                // Only the exact value 1 counts as active; 0, 2 or an absent key all give false.
                result.hasActive = data.optInt("hasActive", 0)==1?true:false;
                result.anchorRank = data.optInt("anchorRank", -1);            //自己在榜单的排名；从1开始，依次递增；大于初始名为上榜；-1表示未上榜或榜单刷新时间未到，不能显示；直接显示即可
                result.anchorTotal = data.optInt("anchorTotal", 0);    //自己在榜单的总数据量
                result.starLeftTime = data.optInt("starLeftTime");  //明星打榜倒计时，<=0则不显示时间（即活动过期了）
                result.topOneGold = data.optInt("topOneGold", 0);    //排名第一的主播金币数；（本期榜单没有，仅用作炫耀）；直接显示即可
                result.myGold = data.optInt("myGold", 0);        //我的金币数；本期榜单如果没有上榜则也用作显示主播金币数（本期榜单没有,仅用作炫耀）;直接显示即可
                result.starId = data.optString("starId");        //当前明星id
                result.starName = data.optString("starName");       //当前明星name
                result.starLogo = data.optString("starLogo");    //当前明星头像
                // The JSON key is the lower-case "activeid", unlike the field name.
                result.activeId = data.optString("activeid");    //当前专题活动Id
            }
            
            if(result != null){
                return new Pair(1, result);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        
        return new Pair(2, null);
    }
    
    static public class Result {
        //lucky draw活动
        public int leftTime;
        public int curLife; //当前通过关数，即通关的最高关数
        
        //选取最大等级活动
        public int curLevel;
        
        //网络一切正常但可能没有活动，这样就不需要显示相应的东西
        public boolean hasActive;
        
        //明星排行榜活动
        public int anchorRank;
        public int anchorTotal;
        public int starLeftTime;  //明星打榜倒计时，<=0则不显示（表示活动已经过期了）
        public int topOneGold;
        public int myGold;
        public String starId;
        public String starName;
        public String starLogo;
        
        //专题活动
        public String activeId;
    }
}
