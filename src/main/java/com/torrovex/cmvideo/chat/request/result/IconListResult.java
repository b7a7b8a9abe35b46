/*
 * Parses a list reply into one Data per account with identity, contribution, level and head effect
 * fields. Its Data is also the base class that ContributeInfoResult extends. The count comes from
 * the reply when present and otherwise from the array size.
 */
package com.torrovex.cmvideo.chat.request.result;

import com.cmcm.user.account.AccountInfoOptional;
import com.torrovex.db.Keepbase;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IconListResult implements Keepbase {

    private int status;
    private int count;
    private String msg;

    public String timezone;
    public ArrayList<Data> data;
    public static class Data implements Keepbase {
        public String uid;
        public String nickname;
        public String face;
        public int contribute;
        public String type;
        public int verify_type;
        public String version;
        public String platform;
        public String level = "1";
        public String badgeUrl = "";
        public int headEffect = 0;
        public String headEffectSrc;
        public int inVisible = 0;
        public AccountInfoOptional.AccountOptionalRight mOptionalRight;
    }

    /**
     * A missing data array, status, msg, or any element's uid, nickname or face throws
     * JSONException, and the whole list is then discarded as null.
     */
    public static IconListResult parse(String jsonString) {
        try {
            IconListResult iconListResult = new IconListResult();
            iconListResult.data = new ArrayList<Data>();
            JSONObject jobj = new JSONObject(jsonString);
            JSONArray jArr = jobj.getJSONArray("data");
            iconListResult.status = jobj.getInt("status");
            if(jobj.has("count")) {
                iconListResult.count = jobj.getInt("count");
            }
            else {
                // With no count key, count equals the number of entries, for example 3 for a
                // three-element data array.
                iconListResult.count =  jArr.length();
            }
            iconListResult.msg = jobj.getString("msg");
            // version, platform, badgeUrl and mOptionalRight are not read here and keep their
            // field defaults.
            for (int i = 0; i < jArr.length(); i++) {
                JSONObject account = jArr.getJSONObject(i);
                Data d = new Data();
                d.uid = account.getString("uid");
                d.nickname = account.getString("nickname");
                d.face = account.getString("face");
                d.type = account.optString("reg_type", "1");
                // A reg_type of "0" is stored as "1", the same default used when the key is
                // absent.
                if (d.type.equals("0")) {
                    d.type = "1";
                }
                d.verify_type = account.optInt("verify_type", 2);
                d.contribute = account.optInt("contribution", 0);
                d.level = account.optString("level", "1");

                d.headEffect = account.optInt("headEffect", 0);
                d.headEffectSrc = account.optString("headEffectSrc");

                d.inVisible = account.optInt("inVisible", 0);
                iconListResult.data.add(d);
            }
            return iconListResult;
        }
        catch (JSONException ex) {
            ex.printStackTrace();
            return null;
        }
    }


    public boolean isSuccess() {
        return status == 200;
    }

    /**
     * Sets status to 1, so isSuccess returns false afterwards.
     */
    public void setError() {
        status = 1;
    }

    public int getCount() {
        return count;
    }
}
