package com.cmcm.game.pkgame.message;

import com.calvatra.immsgmodel.CMBaseMsgContent;
import com.calvatra.immsgmodel.CMMessageTag;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A host's thanks to a supporter of a PK: for the user toUid in the room vid, with the host's
 * head image.
 */
@CMMessageTag(value = "calvatra:livepkthanksmsg")
public class PKGameThanksContent extends CMBaseMsgContent {

    private String toUid = "";
    private String vid = "";
    private String headurl = "";

    public PKGameThanksContent() {
    }

    /**
     * A malformed JSON string leaves every field "".
     */
    public PKGameThanksContent(String json) {
        try {
            JSONObject jo = new JSONObject(json);
            toUid = jo.optString("toUid");
            vid = jo.optString("vid");
            headurl = jo.optString("headurl");
        } catch (JSONException e) {
            e.getMessage();
        }
    }

    public String getToUid() {
        return toUid;
    }

    public String getVid() {
        return vid;
    }

    public String getHeadurl() {
        return headurl;
    }

    @Override
    public String toString() {
        return "PKGameThanksContent{" +
                "toUid='" + toUid + '\'' +
                ", vid='" + vid + '\'' +
                ", headurl='" + headurl + '\'' +
                '}';
    }
}
