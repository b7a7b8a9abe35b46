/*
 * Carries the end-of-PK result: a game id, a type, a retry count, one PKGameUserData per player, a
 * punishment gift, and score and punishment settings. It can be built from a JSONObject, from
 * UTF-8 JSON bytes or from a Parcel, and writes itself out with encode and writeToParcel. encode
 * and the byte constructor share the data key for players and the base class's common fields, so
 * they round-trip; the JSONObject constructor reads players under score and skips type and the
 * common fields. Players pass through PKGameUserData.toJson and parseJson, so per-player fields
 * those two do not share are lost in the byte form.
 */
package com.cmcm.game.pkgame.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.cmcm.game.pkgame.data.PKGameUserData;
import com.cmcm.game.pkgame.data.PKPunishGift;
import com.calvatra.immsgmodel.BaseContent;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(value = "app:pkgamegameendymsg",flag = MessageTag.ISCOUNTED|MessageTag.ISPERSISTED)
public class PKGameEndMsgContent extends BaseContent{

    private String gameid;
    private int type;
    /**
     * Starts empty so the JSON constructors can append to it; the three-argument constructor and
     * the setter replace it with the caller's list object.
     */
    private List<PKGameUserData> mPkListData = new ArrayList<>();

    private int retrytime;
    /**
     * The JSON paths fill only giftUrl, giftName and giftId of this instance; giftNum and
     * giftValue are never read from or written to JSON.
     */
    private PKPunishGift pkPunishGift = new PKPunishGift();
    private int maxscore;
    private int curscore;
    private int punishfaceid_start;
    private int punishfaceid_end;
    private String punishfaceinfo_lose_start;
    private String punishfaceinfo_lose_end;
    private String punishfaceinfo_win;

    public PKGameEndMsgContent(){}

    /**
     * Stores the given list object itself, so later changes by the caller show up here.
     */
    public PKGameEndMsgContent(String gameid, int type, List<PKGameUserData> mPkListData){
        this.gameid = gameid;
        this.type = type;
        this.mPkListData = mPkListData;
    }

    /**
     * If the score key is missing, getJSONArray throws and the catch leaves gameid and retrytime
     * set while the gift, scores and punishment fields keep their defaults. type is never read on
     * this path.
     */
    public PKGameEndMsgContent(JSONObject jo){
        try {
            gameid = jo.optString("pkid", "");
            retrytime = jo.optInt("retrytime");

            JSONArray ja = jo.getJSONArray("score");
            for(int i=0; i<ja.length(); i++){
                PKGameUserData userdata = new PKGameUserData();
                // Each element is turned back into text and parsed by PKGameUserData.parseJson, so
                // its headurl/face and vid/live_id fallbacks apply.
                userdata.parseJson(ja.getJSONObject(i).toString());
                mPkListData.add(userdata);
            }

            // Without a giftinfo key, the gift keeps its null strings.
            if (jo.has("giftinfo")){
                JSONObject giftobj = jo.optJSONObject("giftinfo");
                pkPunishGift.giftUrl = giftobj.optString("gifturl");
                pkPunishGift.giftName = giftobj.optString("giftname");
                pkPunishGift.giftId = giftobj.optString("giftid");
            }
            maxscore = jo.optInt("maxscore");
            curscore = jo.optInt("curscore");
            // The JSON keys end in url but the fields are ints read with optInt, so a missing key
            // gives 0.
            punishfaceid_start = jo.optInt("punishfaceurl_start");
            punishfaceid_end = jo.optInt("punishfaceurl_end");
            punishfaceinfo_lose_start = jo.optString("punishfaceinfo_lose_start");
            punishfaceinfo_lose_end = jo.optString("punishfaceinfo_lose_end");
            punishfaceinfo_win = jo.optString("punishfaceinfo_win");

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads in the same order writeToParcel writes, with the base class's common data last on both
     * sides.
     */
    public PKGameEndMsgContent(Parcel in) {
        gameid = ParcelUtils.readFromParcel(in);
        type = ParcelUtils.readIntFromParcel(in);
        retrytime = ParcelUtils.readIntFromParcel(in);
        mPkListData = ParcelUtils.readListFromParcel(in,PKGameUserData.class);
        pkPunishGift = ParcelUtils.readFromParcel(in, PKPunishGift.class);
        maxscore = ParcelUtils.readIntFromParcel(in);
        curscore = ParcelUtils.readIntFromParcel(in);
        punishfaceid_start = ParcelUtils.readIntFromParcel(in);
        punishfaceid_end = ParcelUtils.readIntFromParcel(in);
        punishfaceinfo_lose_start = ParcelUtils.readFromParcel(in);
        punishfaceinfo_lose_end = ParcelUtils.readFromParcel(in);
        punishfaceinfo_win = ParcelUtils.readFromParcel(in);

        readCommonDataFromParcel(in);

    }

    /**
     * Java guarantees UTF-8 support, so the empty catch is not reached for a supported charset.
     */
    public PKGameEndMsgContent(byte[] data){
        String json = null;
        try {
            json = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {

        }

        try {
            JSONObject jo = new JSONObject(json);
            gameid = jo.optString("pkid", "");
            type = jo.optInt("type");
            retrytime = jo.optInt("retrytime");

            // Players sit under data here, the key encode writes. A missing data key throws and
            // skips everything after it, including readCommonDataFromJson.
            JSONArray ja = jo.getJSONArray("data");
            for(int i=0; i<ja.length(); i++){
                PKGameUserData userdata = new PKGameUserData();
                userdata.parseJson(ja.getJSONObject(i).toString());
                mPkListData.add(userdata);
            }
            if (jo.has("giftinfo")){
                JSONObject giftobj = jo.optJSONObject("giftinfo");
                pkPunishGift.giftUrl = giftobj.optString("gifturl");
                pkPunishGift.giftName = giftobj.optString("giftname");
                pkPunishGift.giftId = giftobj.optString("giftid");
            }
            maxscore = jo.optInt("maxscore");
            curscore = jo.optInt("curscore");
            punishfaceid_start = jo.optInt("punishfaceurl_start");
            punishfaceid_end = jo.optInt("punishfaceurl_end");
            punishfaceinfo_lose_start = jo.optString("punishfaceinfo_lose_start");
            punishfaceinfo_lose_end = jo.optString("punishfaceinfo_lose_end");
            punishfaceinfo_win = jo.optString("punishfaceinfo_win");

            // Runs last, so it happens only when every earlier required read succeeded.
            readCommonDataFromJson(jo);

        } catch (JSONException e) {
            // The message is discarded; fields parsed before the failure are kept.
            e.getMessage();
        }

    }

    /**
     * Returns 1 for any argument, as probabilityOfSend does.
     */
    @Override
    public double probabilityOfShow(int i) {
        return 1;
    }

    @Override
    public double probabilityOfSend(int i) {
        return 1;
    }

    @Override
    public byte[] encode() {
        JSONObject jo=new JSONObject();
        JSONArray ja=new JSONArray();
        try {
            jo.put("pkid", gameid);
            jo.put("type", type);
            jo.put("retrytime", retrytime);
            // giftinfo is always written, carrying only the three gift strings.
            jo.put("giftinfo",new JSONObject().put("gifturl", pkPunishGift.giftUrl)
                    .put("giftname", pkPunishGift.giftName).put("giftid", pkPunishGift.giftId));
            jo.put("maxscore", maxscore);
            jo.put("curscore", curscore);
            jo.put("punishfaceurl_start", punishfaceid_start);
            jo.put("punishfaceurl_end", punishfaceid_end);
            jo.put("punishfaceinfo_lose_start", punishfaceinfo_lose_start);
            jo.put("punishfaceinfo_lose_end", punishfaceinfo_lose_end);
            jo.put("punishfaceinfo_win", punishfaceinfo_win);

            for(int i=0; i<mPkListData.size(); i++){
                // Each player's toJson text is parsed back so the array holds objects rather than
                // strings; roomId, watchNum, topthree, is_verified and worn_badge do not survive
                // encode followed by the byte constructor.
                ja.put(new JSONObject(mPkListData.get(i).toJson()));
            }
            jo.put("data",ja);
            // Common fields go in last, after all message-specific keys.
            writeCommonDataToJson(jo);
        } catch (JSONException e) {
            // A failure here skips the remaining puts but still encodes what was built.
            e.getMessage();
        }
        try {
            return jo.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Reached only if UTF-8 encoding fails.
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest,gameid);
        ParcelUtils.writeToParcel(dest,type);
        ParcelUtils.writeToParcel(dest,retrytime);
        ParcelUtils.writeToParcel(dest,mPkListData);
        ParcelUtils.writeToParcel(dest,pkPunishGift);
        ParcelUtils.writeToParcel(dest,maxscore);
        ParcelUtils.writeToParcel(dest,curscore);
        ParcelUtils.writeToParcel(dest,punishfaceid_start);
        ParcelUtils.writeToParcel(dest,punishfaceid_end);
        ParcelUtils.writeToParcel(dest,punishfaceinfo_lose_start);
        ParcelUtils.writeToParcel(dest,punishfaceinfo_lose_end);
        ParcelUtils.writeToParcel(dest,punishfaceinfo_win);

        writeCommonDataToParcel(dest);
    }

    public static final Creator<PKGameEndMsgContent> CREATOR = new Creator<PKGameEndMsgContent>() {
        @Override
        public PKGameEndMsgContent[] newArray(int size) {
            return new PKGameEndMsgContent[size];
        }

        @Override
        public PKGameEndMsgContent createFromParcel(Parcel in) {
            return new PKGameEndMsgContent(in);
        }
    };

    public String getGameid() {
        return gameid;
    }

    public void setGameid(String gameid) {
        this.gameid = gameid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Returns the live list, so changes by the caller alter this message.
     */
    public List<PKGameUserData> getmPkListData() {
        return mPkListData;
    }

    public void setmPkListData(List<PKGameUserData> mPkListData) {
        this.mPkListData = mPkListData;
    }


    @Override
    public String toString() {
        // Omits type and the player list; the gift prints in Object's default form, since
        // PKPunishGift has no toString.
        return "PKGameEndMsgContent{" +
                "gameid='" + gameid + '\'' +
                ", retrytime=" + retrytime +
                ", pkPunishGift=" + pkPunishGift +
                ", maxscore=" + maxscore +
                ", curscore=" + curscore +
                ", punishfaceid_start=" + punishfaceid_start +
                ", punishfaceid_end=" + punishfaceid_end +
                ", punishfaceinfo_lose_start='" + punishfaceinfo_lose_start + '\'' +
                ", punishfaceinfo_lose_end='" + punishfaceinfo_lose_end + '\'' +
                ", punishfaceinfo_win='" + punishfaceinfo_win + '\'' +
                '}';
    }

    public int getRetrytime() {
        return retrytime;
    }

    public void setRetrytime(int retrytime) {
        this.retrytime = retrytime;
    }


    public int getMaxscore() {
        return maxscore;
    }

    public void setMaxscore(int maxscore) {
        this.maxscore = maxscore;
    }

    public int getCurscore() {
        return curscore;
    }

    public void setCurscore(int curscore) {
        this.curscore = curscore;
    }

    public int getPunishfaceid_start() {
        return punishfaceid_start;
    }

    public int getPunishfaceid_end(){
        return punishfaceid_end;
    }

    public String getPunishfaceinfo_lose_start() {
        return punishfaceinfo_lose_start;
    }

    public String getPunishfaceinfo_lose_end() {
        return punishfaceinfo_lose_end;
    }

    public String getPunishfaceinfo_win() {
        return punishfaceinfo_win;
    }

    public PKPunishGift getPkPunishGift() {
        return pkPunishGift;
    }

}
