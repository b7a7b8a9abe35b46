/*
 * Holds the settings for one chest-rain effect, parsed from the JSON body of a message with the
 * tag on the class. The constructor parses once, and getters and setters then expose each value.
 * ChestRainManager reads the Android frame URL, result URL, id, count, speed range and duration
 * from it, and toString lists every field for log text.
 */
package com.cmcm.game.chestrain;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.calvatra.immsgmodel.CMBaseMsgContent;
import com.calvatra.immsgmodel.CMMessageTag;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("ParcelCreator")
@CMMessageTag("calvatra:particlechest")

public class ChestRainMsgContent extends CMBaseMsgContent {

    /**
     * Holds only the non-empty strings from areaList, or null when the array is missing or empty.
     */
    private ArrayList<String> areaList;
    private String id;
    private String urlAndorid; // android frameset url
    private String urlIOS; // IOS frameset url
    private int num;   //播放图片数量
    private int maxV;  //最大速度 随机数
    private int minV;  //最小速度 随机数
    private int relationV;
    private int duration; //整个效果的时长
    private String resultUrl; // 结果页url
    private String sid;
    private String sName;
    private String sLogo;


    /**
     * Any parse failure is swallowed, so an invalid string leaves the strings null and the ints 0.
     * ChestRainManager then rejects the rain because urlAndorid is empty.
     */
    public ChestRainMsgContent(String jsonStr) {

        parse(jsonStr);
    }

    /**
     * Fields are read in order inside one try: if an exception stops it, fields read earlier keep
     * their values and later ones keep their defaults. A missing key gives 0 or an empty string,
     * including for id.
     */
    private void parse(String contentJson) {
        try {
            JSONObject jsonObject = new JSONObject(contentJson);
            id = jsonObject.optString("id");
            areaList = parseAreaLis(jsonObject.optJSONArray("areaList"));
            urlAndorid = jsonObject.optString("urlAndorid", ""); // android frameset url
            urlIOS = jsonObject.optString("urlIOS", ""); // IOS frameset url
            num = jsonObject.optInt("num", 0);
            maxV = jsonObject.optInt("maxV", 0);  //最大速度 随机数
            minV = jsonObject.optInt("minV", 0);  //最小速度 随机数
            relationV = jsonObject.optInt("relationV", 0);
            duration = jsonObject.optInt("duration", 0); //整个效果的时长
            resultUrl = jsonObject.optString("resultUrl", ""); // 结果页url
            sid = jsonObject.optString("sid", "");
            sName = jsonObject.optString("sName", "");
            sLogo = jsonObject.optString("sLogo", "");
        } catch (Exception e) {
        }
    }

    /**
     * Copies the array's entries and skips empty strings, so ["a", "", "b"] gives [a, b]. Each
     * entry is cast to String, so a number or JSON null entry throws ClassCastException. parse
     * catches it, and every field after id keeps its default.
     */
    private ArrayList<String> parseAreaLis(JSONArray jsonArray) {

        if (jsonArray != null && jsonArray.length() > 0) {
            ArrayList<String> strings = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                Object opt = jsonArray.opt(i);
                String stringObj = (String) opt;
                if (!TextUtils.isEmpty(stringObj)) {
                    strings.add(stringObj);
                }
            }
            return strings;
        }
        // An absent or empty array gives null rather than an empty list, so callers must check for
        // null.
        return null;
    }

    public ArrayList<String> getAreaList() {
        return areaList;
    }

    public void setAreaList(ArrayList<String> areaList) {
        this.areaList = areaList;
    }

    public String getUrlAndorid() {
        return urlAndorid;
    }

    public void setUrlAndorid(String urlAndorid) {
        this.urlAndorid = urlAndorid;
    }

    public String getUrlIOS() {
        return urlIOS;
    }

    public void setUrlIOS(String urlIOS) {
        this.urlIOS = urlIOS;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public int getMaxV() {
        return maxV;
    }

    public void setMaxV(int maxV) {
        this.maxV = maxV;
    }

    public int getMinV() {
        return minV;
    }

    public void setMinV(int minV) {
        this.minV = minV;
    }

    public int getRelationV() {
        return relationV;
    }

    public void setRelationV(int relationV) {
        this.relationV = relationV;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getResultUrl() {
        return resultUrl;
    }

    public void setResultUrl(String resultUrl) {
        this.resultUrl = resultUrl;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getsName() {
        return sName;
    }

    public void setsName(String sName) {
        this.sName = sName;
    }

    public String getsLogo() {
        return sLogo;
    }

    public void setsLogo(String sLogo) {
        this.sLogo = sLogo;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append(" id = ").append(id);
        b.append(" areaList = ").append(areaList);
        b.append(" urlAndorid = ").append(urlAndorid);
        b.append(" urlIOS = ").append(urlIOS);
        b.append(" num = ").append(num);
        b.append(" maxV = ").append(maxV);
        b.append(" minV = ").append(minV);
        b.append(" relationV = ").append(relationV);
        b.append(" duration = ").append(duration);
        b.append(" resultUrl = ").append(resultUrl);
        b.append(" sid = ").append(sid);
        b.append(" sName = ").append(sName);
        b.append(" sLogo = ").append(sLogo);
        return b.toString();
    }
}
