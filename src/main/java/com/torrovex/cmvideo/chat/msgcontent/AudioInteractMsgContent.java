/*
 * Parses an audio interaction event for a user from a JSON string passed to the constructor. The
 * wire keys differ from the field names: uname comes from "nickname", userLevel from "level",
 * interactUrl from "webp", interactType from "msg" and resultUrl from "img". Most fields expose
 * getters, and toString concatenates every field.
 */
package com.torrovex.cmvideo.chat.msgcontent;

import android.annotation.SuppressLint;

import com.calvatra.immsgmodel.CMBaseMsgContent;
import com.calvatra.immsgmodel.CMMessageTag;

import org.json.JSONObject;

@CMMessageTag(value = "calvatra:audiointeractmsgcontent")
@SuppressLint("ParcelCreator")
public class AudioInteractMsgContent extends CMBaseMsgContent {

    private String uid;
    private String uname;
    private int userLevel;
    private String interactUrl;
    private int interactType;
    private String resultUrl;

    public AudioInteractMsgContent(String info) {
        super();
        parse(info);
    }

    /**
     * Missing keys get defaults: "" for strings, 0 for level and 1 for the interaction type. Any
     * exception is silently dropped. If the text is not valid JSON, the failure happens before any
     * assignment, so the strings stay null and both ints stay 0.
     */
    private void parse(String info) {
        try {
            JSONObject jObj = new JSONObject(info);
            uid = jObj.optString("uid", "");
            uname = jObj.optString("nickname", "");
            userLevel = jObj.optInt("level", 0);
            interactUrl = jObj.optString("webp", "");
            interactType = jObj.optInt("msg", 1);
            // optString without a default still yields "" for an absent "img".
            resultUrl = jObj.optString("img");
        } catch (Exception e) {
        }
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public int getUserLevel() {
        return userLevel;
    }

    public void setUserLevel(int userLevel) {
        this.userLevel = userLevel;
    }

    public String getInteractUrl() {
        return interactUrl;
    }

    public String getResultUrl() {
        return resultUrl;
    }

    @Override
    public String toString() {
        String tostr = "";
        tostr += " uid = " + uid;
        tostr += " uname = " + uname;
        tostr += " userLevel = " + userLevel;
        tostr += " interactUrl = " + interactUrl;
        tostr += " interactType = " + interactType;
        tostr += " resultUrl = " + resultUrl;
        return tostr;
    }
}
