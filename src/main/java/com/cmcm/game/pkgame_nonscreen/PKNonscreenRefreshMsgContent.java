/*
 * Message model for a score update during a match, parsed like the end message. It reads pk_id
 * first, then builds one PKGameUserData per element of the data array, then reads the shared
 * fields. Parsing errors are caught, and the list keeps only the entries read before the failure.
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

@CMMessageTag(value = "calvatra:simplepkscoreupdatedmsg")
public class PKNonscreenRefreshMsgContent extends CMBaseMsgContent {
    private String gameid;
    private List<PKGameUserData> mPkListData = new ArrayList<PKGameUserData>(); // 刷新pk的数据

    public PKNonscreenRefreshMsgContent() {

    }

    public PKNonscreenRefreshMsgContent(String gameid) {
        try {
            JSONObject jsonObject = new JSONObject(gameid);
            this.gameid = jsonObject.optString("pk_id");
            // getJSONArray throws instead of returning null when data is missing, so in that case
            // readCommonDataFromJson is skipped.
            JSONArray array = jsonObject.getJSONArray("data");
            for (int i = 0; array != null && i < array.length(); i++) {
                PKGameUserData item = new PKGameUserData();
                item.parseJson(array.getJSONObject(i).toString());
                mPkListData.add(item);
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

    public List<PKGameUserData> getmPkListData() {
        return mPkListData;
    }

    public void setmPkListData(List<PKGameUserData> mPkListData) {
        this.mPkListData = mPkListData;
    }
}
