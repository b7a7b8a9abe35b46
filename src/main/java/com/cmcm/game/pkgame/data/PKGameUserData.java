/*
 * Holds one PK player's state and converts it between org.json text, an Android Parcel and a debug
 * string. parseJson fills most fields from a JSON object string, parseTopThree fills topThreeList
 * from a separate array, and toJson writes the fields back under mostly the same keys. The Parcel
 * constructor and writeToParcel must handle the same fields in the same order, because a Parcel
 * carries no field names. TopUserInfo entries are nested inside this object in the Parcel form and
 * in toJson's output.
 */
package com.cmcm.game.pkgame.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.cmcm.game.pkgame.Pklog;

import io.rong.common.ParcelUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PKGameUserData implements Parcelable {
    public String uid;
    public String headUrl;
    public String nickname;
    public int level;
    public String sex;
    public int score;
    public String vid;
    public int win;
    public String roomId;
    public int watchNum;
    public int diamonds;
    public int isVerified;
    public int anchorLevel;
    public String assistsName;
    public int incr;
    /**
     * Starts as an empty list so the Parcel constructor can fill it in place; parseTopThree
     * replaces it with a new list instead of appending.
     */
    public ArrayList<TopUserInfo> topThreeList = new ArrayList<>();
    public int winStreakCount;
    public String wornBadge;
    public int interviewHeight;
    public int interviewY;
    public int interviewX;
    public int interviewWidth;
    public int streamWidth;
    public int streamHeight;
    public String streamId;
    public int totalScore;
    public int purpleDiamonds;
    public String avatarFrame;
    /**
     * Although private, it is still parceled, read by parseJson and written by toJson.
     */
    private String maskUrl;

    public PKGameUserData(){}
    /**
     * Reads fields in exactly the order writeToParcel writes them; moving, adding or dropping a
     * read here without the same change there shifts every later value into the wrong field.
     */
    protected PKGameUserData(Parcel in){
        uid = ParcelUtils.readFromParcel(in);
        headUrl = ParcelUtils.readFromParcel(in);
        nickname = ParcelUtils.readFromParcel(in);
        level = ParcelUtils.readIntFromParcel(in);
        sex = ParcelUtils.readFromParcel(in);
        score = ParcelUtils.readIntFromParcel(in);
        win = ParcelUtils.readIntFromParcel(in);
        maskUrl = ParcelUtils.readFromParcel(in);
        winStreakCount = ParcelUtils.readIntFromParcel(in);
        anchorLevel = ParcelUtils.readIntFromParcel(in);
        assistsName = ParcelUtils.readFromParcel(in);
        vid = ParcelUtils.readFromParcel(in);
        incr = ParcelUtils.readIntFromParcel(in);
        // Fills the list made by the field initializer, which runs before this body, so the target
        // is not null here.
        in.readTypedList(topThreeList,TopUserInfo.CREATOR);
        diamonds = ParcelUtils.readIntFromParcel(in);
        isVerified = ParcelUtils.readIntFromParcel(in);
        // anchorLevel and assistsName appear twice in the stream, mirroring writeToParcel, so this
        // second read overwrites the first with the same value; both reads must stay while both
        // writes do.
        anchorLevel = ParcelUtils.readIntFromParcel(in);
        assistsName = ParcelUtils.readFromParcel(in);
        wornBadge = ParcelUtils.readFromParcel(in);
        interviewHeight = ParcelUtils.readIntFromParcel(in);
        interviewY = ParcelUtils.readIntFromParcel(in);
        interviewX = ParcelUtils.readIntFromParcel(in);
        interviewWidth = ParcelUtils.readIntFromParcel(in);
        streamWidth = ParcelUtils.readIntFromParcel(in);
        streamHeight = ParcelUtils.readIntFromParcel(in);
        streamId = ParcelUtils.readFromParcel(in);
        totalScore = ParcelUtils.readIntFromParcel(in);
        purpleDiamonds = ParcelUtils.readIntFromParcel(in);
        avatarFrame = ParcelUtils.readFromParcel(in);
        // watchNum and roomId come last, matching the tail of writeToParcel.
        watchNum = ParcelUtils.readIntFromParcel(in);
        roomId = ParcelUtils.readFromParcel(in);
    }

    /**
     * Only the value 1 counts as a win; 0, 2 or any other value returns false.
     */
    public final boolean isWinner() {
        return win == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest,uid);
        ParcelUtils.writeToParcel(dest,headUrl);
        ParcelUtils.writeToParcel(dest,nickname);
        ParcelUtils.writeToParcel(dest,level);
        ParcelUtils.writeToParcel(dest,sex);
        ParcelUtils.writeToParcel(dest,score);
        ParcelUtils.writeToParcel(dest,win);
        ParcelUtils.writeToParcel(dest,maskUrl);
        ParcelUtils.writeToParcel(dest,winStreakCount);
        ParcelUtils.writeToParcel(dest,anchorLevel);
        ParcelUtils.writeToParcel(dest,assistsName);
        ParcelUtils.writeToParcel(dest,vid);
        ParcelUtils.writeToParcel(dest,incr);
        // Entries are written with TopUserInfo's own writeToParcel and read back through
        // TopUserInfo.CREATOR in the constructor.
        dest.writeTypedList(topThreeList);
        ParcelUtils.writeToParcel(dest,diamonds);
        ParcelUtils.writeToParcel(dest,isVerified);
        ParcelUtils.writeToParcel(dest,anchorLevel);
        ParcelUtils.writeToParcel(dest,assistsName);
        ParcelUtils.writeToParcel(dest,wornBadge);
        ParcelUtils.writeToParcel(dest,interviewHeight);
        ParcelUtils.writeToParcel(dest,interviewY);
        ParcelUtils.writeToParcel(dest,interviewX);
        ParcelUtils.writeToParcel(dest,interviewWidth);
        ParcelUtils.writeToParcel(dest,streamWidth);
        ParcelUtils.writeToParcel(dest,streamHeight);
        ParcelUtils.writeToParcel(dest,streamId);
        ParcelUtils.writeToParcel(dest,totalScore);
        ParcelUtils.writeToParcel(dest,purpleDiamonds);
        ParcelUtils.writeToParcel(dest,avatarFrame);
        ParcelUtils.writeToParcel(dest,watchNum);
        ParcelUtils.writeToParcel(dest,roomId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PKGameUserData> CREATOR = new Creator() {
        @Override
        public Object createFromParcel(Parcel source) {
            return new PKGameUserData(source);
        }

        @Override
        public Object[] newArray(int size) {
            return new PKGameUserData[size];
        }};

    /**
     * Overwrites only the fields whose keys it reads; isVerified, wornBadge, roomId and
     * topThreeList keep what they held. Missing keys give 0 for ints and an empty string for
     * strings, so parsing {"uid":"7"} also resets level, score and the others to 0.
     */
    public final void parseJson(String userdata){
        // A null or empty string leaves every field untouched and logs nothing.
        if(TextUtils.isEmpty(userdata)){
            return;
        }
        Pklog.log("PKGameUserData",userdata);
        try {
            JSONObject j = new JSONObject(userdata);

            uid= j.optString("uid");
            // headurl wins whenever the key is present, even with an empty value; otherwise face
            // is used, and if neither exists headUrl becomes an empty string.
            if (j.has("headurl")) {
                headUrl= j.optString("headurl");
            }else{
                headUrl= j.optString("face");
            }
            nickname= j.optString("nickname");
            level= j.optInt("level");
            sex= j.optString("sex");
            score= j.optInt("score");
            win = j.optInt("win");
            maskUrl = j.optString("maskUrl");
            diamonds = j.optInt("diamonds");
            watchNum = j.optInt("watchnum");
            winStreakCount = j.optInt("winstreakcount");
            anchorLevel = j.optInt("anchor_level");
            assistsName = j.optString("assists_name");
            // Same fallback pattern: vid first, then live_id.
            if (j.has("vid")) {
                vid= j.optString("vid");
            }else {
                vid= j.optString("live_id");
            }
            incr = j.optInt("incr");
            interviewX = j.optInt("interviewx");
            interviewY = j.optInt("interviewy");
            interviewWidth = j.optInt("interviewwidth");
            interviewHeight = j.optInt("interviewheight");
            streamWidth = j.optInt("streamwidth");
            streamHeight = j.optInt("streamheight");
            streamId = j.optString("streamid");
            totalScore = j.optInt("total_score");
            purpleDiamonds = j.optInt("purple_diamonds");
            avatarFrame = j.optString("avatar_frame");
        }catch (JSONException e){
            // Only the JSONObject constructor can throw here, so malformed text leaves every field
            // as it was.
            e.printStackTrace();
        }
    }

    /**
     * watchNum is not written.
     */
    public final String toJson(){
        // roomId is also left out, and topthree, is_verified and worn_badge are written though
        // parseJson never reads them, so a toJson then parseJson round trip loses those values.
        JSONObject user = new JSONObject();
        try {
            user.put("uid",uid);
            user.put("headurl",headUrl);
            user.put("nickname",nickname);
            user.put("level",level);
            user.put("sex",sex);
            user.put("score",score);
            user.put("win",win);
            user.put("maskUrl",maskUrl);
            user.put("winstreakcount",winStreakCount);
            user.put("anchor_level",anchorLevel);
            user.put("assists_name",assistsName);
            user.put("vid",vid);
            user.put("incr",incr);
            // Puts a JSONArray with one object per entry.
            JSONArray topThree = new JSONArray();
            for (TopUserInfo info : topThreeList) {
                JSONObject o = new JSONObject();
                o.put("logo", info.logo);
                o.put("uid", info.uid);
                topThree.put(o);
            }
            user.put("topthree",topThree);
            user.put("diamonds",diamonds);
            user.put("is_verified",isVerified);
            // anchor_level was already put above; this second put replaces it with the same value.
            user.put("anchor_level",anchorLevel);
            user.put("worn_badge",wornBadge);
            user.put("interviewheight",interviewHeight);
            user.put("interviewy",interviewY);
            user.put("interviewx",interviewX);
            user.put("interviewwidth",interviewWidth);
            user.put("streamwidth",streamWidth);
            user.put("streamheight",streamHeight);
            user.put("streamid",streamId);
            user.put("total_score",totalScore);
            user.put("purple_diamonds",purpleDiamonds);
            user.put("avatar_frame",avatarFrame);
        }catch (JSONException e){
            e.printStackTrace();
        }
        // If a put fails, the object built so far is still returned as text.
        return user.toString();
    }

    @Override
    public String toString() {
        // Labels do not all match field names: score prints as mark and assistsName as
        // bestsupporter, and the interview and stream sizes are omitted.
        return "PKGameUserData{" +
                "uid='" + uid + '\'' +
                ", headurl='" + headUrl + '\'' +
                ", nickname='" + nickname + '\'' +
                ", level=" + level +
                ", sex='" + sex + '\'' +
                ", mark=" + score +
                ", vid='" + vid + '\'' +
                ", win=" + win +
                ", maskUrl=" + maskUrl +
                ", roomid='" + roomId + '\'' +
                ", watchNum=" + watchNum +
                ", diamonds=" + diamonds +
                ", is_verified=" + isVerified +
                ", anchor_level=" + anchorLevel +
                ", bestsupporter='" + assistsName + '\'' +
                ", incr=" + incr +
                ", topThreeList=" + topThreeList +
                ", winstreakcount=" + winStreakCount +
                ", streamId=" + streamId +
                '}';
    }

    /**
     * A null array yields an empty list; absent logo or uid keys become empty strings. The field
     * is replaced rather than appended to, so calling this twice keeps only the second array.
     */
    public final void parseTopThree(JSONArray ja){
        ArrayList<TopUserInfo> list = new ArrayList<>();
        if(ja!=null) {
            for(int i=0;i<ja.length();i++){
                TopUserInfo topuser = new TopUserInfo();
                topuser.logo = ja.optJSONObject(i).optString("logo");
                topuser.uid = ja.optJSONObject(i).optString("uid");
                list.add(topuser);
            }
        }
        topThreeList = list;
    }

}
