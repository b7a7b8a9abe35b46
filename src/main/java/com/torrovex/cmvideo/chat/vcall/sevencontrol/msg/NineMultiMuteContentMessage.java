/*
 * Parses a JSON mute-state message into a vid, a uid, lasttime, talkmode and a per-user mute list.
 * The constructor passes the raw string to the base class and then to parse. Parse fills both an
 * ordered list of MuteInfo rows and a uid-to-boolean map from the same muteinfo array. Parse
 * errors are swallowed, so the fields keep whatever values were already set.
 */
package com.torrovex.cmvideo.chat.vcall.sevencontrol.msg;

import android.annotation.SuppressLint;

import com.calvatra.immsgmodel.CMBaseMsgContent;
import com.calvatra.immsgmodel.CMMessageTag;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("ParcelCreator")
@CMMessageTag(value = "calvatra:ninemultimutecontent")
public class NineMultiMuteContentMessage extends CMBaseMsgContent {

    private String vid;
    private String uid;
    private long lasttime;
    private int talkmode;
    private ArrayList<MuteInfo> muteinfo;
    private HashMap<String, Boolean> hashMuteInfo;

    public NineMultiMuteContentMessage(String content) {
        super(content);
        parse(content);
    }

    /**
     * Keys absent from the JSON get optString's empty string or the 0 from optLong and optInt. The
     * list and the map are created only when a muteinfo array is present, so both getters return
     * null for a message without one, while an empty array gives empty collections.
     */
    public void parse(String content) {
        try {
            JSONObject jsonObject = new JSONObject(content);
            vid = jsonObject.optString("vid");
            uid = jsonObject.optString("uid");
            lasttime = jsonObject.optLong("lasttime");
            talkmode = jsonObject.optInt("talkmode");
            JSONArray muteinfo = jsonObject.optJSONArray("muteinfo");
            if (muteinfo != null) {
                this.muteinfo = new ArrayList<>();
                this.hashMuteInfo = new HashMap<>();
                // Each element is parsed in its own try, so one bad element is skipped without
                // losing the rest. Elements that are not objects make optJSONObject return null
                // and are skipped as well.
                for (int i = 0; i < muteinfo.length(); i++) {
                    try {
                        JSONObject singleJson = muteinfo.optJSONObject(i);
                        if (singleJson != null){
                            MuteInfo muteInfo = new MuteInfo();
                            String muteUid = singleJson.optString("uid");
                            int mute = singleJson.optInt("mute");
                            muteInfo.uid = muteUid;
                            muteInfo.mute = mute;
                            this.muteinfo.add(muteInfo);
                            // The map stores mute as a boolean, and any non-zero value counts as
                            // muted: 2 maps to true and 0 to false. If a uid repeats, the map
                            // keeps its last value while the list keeps every entry.
                            this.hashMuteInfo.put(muteUid , mute != 0);
                        }
                    } catch (Exception e) {

                    }
                }
            }
        } catch (Exception e) {

        }
    }

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public long getLasttime() {
        return lasttime;
    }

    public void setLasttime(long lasttime) {
        this.lasttime = lasttime;
    }

    public int getTalkmode() {
        return talkmode;
    }

    public void setTalkmode(int talkmode) {
        this.talkmode = talkmode;
    }

    public ArrayList<MuteInfo> getMuteinfo() {
        return muteinfo;
    }

    /**
     * Replaces only the list. hashMuteInfo still reflects the last parse, so after this call the
     * two can disagree.
     */
    public void setMuteinfo(ArrayList<MuteInfo> muteinfo) {
        this.muteinfo = muteinfo;
    }

    public HashMap<String, Boolean> getHashMuteInfo() {
        return hashMuteInfo;
    }


    /**
     * One row of the muteinfo array: the uid and its raw integer mute value as received.
     */
    public static class MuteInfo {
        public String uid;
        public int mute;
    }
}
