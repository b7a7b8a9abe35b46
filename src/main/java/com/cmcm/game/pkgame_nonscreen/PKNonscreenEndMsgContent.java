/*
 * Message model for the end of a PK. The constructor treats its argument as a JSON string: it
 * keeps pk_id, turns each element of the data array into a PKGameUserData, then reads the shared
 * fields. A JSONException, such as a missing data array, is caught. Anything parsed before the
 * failure remains, and the rest stays at its defaults.
 */
package com.cmcm.game.pkgame_nonscreen;

import com.cmcm.game.pkgame.data.PKGameUserData;
import com.calvatra.immsgmodel.CMBaseMsgContent;
import com.calvatra.immsgmodel.CMMessageTag;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * pk结束通知
 */

@CMMessageTag("calvatra:simplepkresultmsg")
public class PKNonscreenEndMsgContent extends CMBaseMsgContent {

    private String gameid;
    /**
     * Starts empty, so the getter returns null only if the setter was given null.
     */
    private List<PKGameUserData> mPkUserList = new ArrayList<PKGameUserData>();

    public PKNonscreenEndMsgContent() {
    }

    public PKNonscreenEndMsgContent(String gameid) {
        try {
            JSONObject jsonObject = new JSONObject(gameid);
            this.gameid = jsonObject.optString("pk_id");

            // pk信息
            JSONArray pkInfoArray = jsonObject.getJSONArray("data");
            for (int i = 0; pkInfoArray != null && i < pkInfoArray.length(); i++) {
                PKGameUserData pkInfoitem = new PKGameUserData();
                pkInfoitem.parseJson(pkInfoArray.getJSONObject(i).toString());
                mPkUserList.add(pkInfoitem);
            }

            // 读取其他通用数据
            readCommonDataFromJson(jsonObject);
        } catch (JSONException e) {
        	e.getMessage();
        }
    }

    public String getGameid() {
        return gameid;
    }

    public void setGameid(String gameid) {
        this.gameid = gameid;
    }


    public List<PKGameUserData> getmPkUserList() {
        return mPkUserList;
    }

    public void setmPkUserList(List<PKGameUserData> mPkUserList) {
        this.mPkUserList = mPkUserList;
    }
}
