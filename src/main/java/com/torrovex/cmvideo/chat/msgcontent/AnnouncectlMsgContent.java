/*
 * Parses a control message for an announcement from a JSON string, holding an activity id, a
 * remaining-time value and two image references plus strike text. The constructor runs parse
 * immediately, and parse can be called again later to overwrite the public fields. toString prints
 * every field for logging.
 */
package com.torrovex.cmvideo.chat.msgcontent;

import android.annotation.SuppressLint;
import android.util.Log;

import com.calvatra.immsgmodel.CMBaseMsgContent;
import com.calvatra.immsgmodel.CMMessageTag;

import org.json.JSONObject;

@CMMessageTag(value = "calvatra:announcectlmsgcontent")
@SuppressLint("ParcelCreator")
public class AnnouncectlMsgContent extends CMBaseMsgContent {

    public String actId;
    /**
     * -1 means no time was supplied, either because the "leftTime" key was absent or because
     * parsing failed.
     */
    public long leftTime;
    public String frameImg;
    public String strikeImg;
    public String strikeContent;

    public AnnouncectlMsgContent(String info) {
        super();
        parse(info);
    }

    /**
     * Any parse failure is logged and not rethrown, so fields may be left partly set from earlier keys.
     */
    public void parse(String info) {
        try {
            JSONObject jObj = new JSONObject(info);
            // optString fills missing keys with "", so only a failure in the JSONObject
            // constructor leaves these strings null.
            actId = jObj.optString("act_id");
            leftTime = jObj.optLong("leftTime", -1);
            frameImg = jObj.optString("frameImg");
            strikeImg = jObj.optString("strikeImg");
            strikeContent = jObj.optString("strikeContent");
        } catch (Exception e) {
            // On failure leftTime is forced back to -1, even if an earlier parse had set it.
            leftTime = -1;
            Log.w("AnnouncectlMsgContent", "parse failed", e);
        }
    }



    @Override
    public String toString() {
        return "AnnouncectlMsgContent{" +
                "actId='" + actId + '\'' +
                ", leftTime=" + leftTime +
                ", frameImg='" + frameImg + '\'' +
                ", strikeImg='" + strikeImg + '\'' +
                ", strikeContent='" + strikeContent + '\'' +
                '}';
    }
}
