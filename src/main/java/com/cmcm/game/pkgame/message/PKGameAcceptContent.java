/*
 * Models an accept-or-reject reply as a tagged message content, which the second constructor
 * parses from a JSON string.
 */
package com.cmcm.game.pkgame.message;

import com.calvatra.immsgmodel.CMBaseMsgContent;
import com.calvatra.immsgmodel.CMMessageTag;

import org.json.JSONException;
import org.json.JSONObject;

@CMMessageTag(value = "calvatra:livepkacceptmsg")
public class PKGameAcceptContent extends CMBaseMsgContent {

    private String uid;
    private int accept; //1接受 0拒绝
    private int rejectres;
    private String toUid = "";

    public PKGameAcceptContent(){}
    /**
     * Malformed JSON is swallowed and leaves the defaults: uid null, accept 0, rejectres 0 and
     * toUid empty. A missing toUid key also yields an empty string.
     */
    public PKGameAcceptContent(String json){
        try {
            JSONObject jo=new JSONObject(json);
            uid = jo.optString("uid");
            accept = jo.optInt("accept");
            rejectres = jo.optInt("rejectres");
            toUid = jo.optString("toUid");
        } catch (JSONException e) {
            e.getMessage();
        }
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * Returns true only when accept is 1; any other stored value, including one passed to
     * setAccept, reads as a rejection.
     */
    public boolean getAccept() {
        return accept==1;
    }

    public void setAccept(int accept) {
        this.accept = accept;
    }

    public int getRejectres() {
        return rejectres;
    }

    public void setRejectres(int rejectres) {
        this.rejectres = rejectres;
    }

    public String getToUid() {
        return toUid;
    }

    public void setToUid(String toUid) {
        this.toUid = toUid;
    }

    /**
     * toUid is left out of this text.
     */
    @Override
    public String toString() {
        return "PKGameAcceptContent{" +
                "uid='" + uid + '\'' +
                ", accept=" + accept +
                ", rejectres=" + rejectres +
                '}';
    }

}
