/*
 * Carries a ranked-match star refresh: the anchor's rank, the rank total, and a star's id, name
 * and logo. The five-argument constructor builds an outgoing instance, and encode() writes it as
 * UTF-8 JSON with BaseContent's common data appended. The byte[] constructor parses such JSON
 * back, while writeToParcel, the Parcel constructor and CREATOR copy the same fields through a
 * Parcel. Both serial forms put the subclass fields before the common data, and the Parcel reader
 * depends on the writer's exact order.
 */
package com.torrovex.cmvideo.chat.msgcontent;

import android.os.Parcel;
import android.os.Parcelable;

import com.calvatra.immsgmodel.BaseContent;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 排位赛星星刷新消息
 */
@MessageTag(
        flag = 3
        , value = "app:templetstarrefreshmsgcontent")
public class LevelTempletStarRefreshMsgContent extends BaseContent {

    private int anchorRank;
    private int rankTotal;
    private String starId;
    private String starName;
    private String starLogo;



    @Override
    public byte[] encode() {
        JSONObject object = new JSONObject();
        try {
            object.put("anchorRank", anchorRank);
            object.put("anchorTotal", rankTotal);
            object.put("starId", starId);
            object.put("starName", starName);
            object.put("starLogo", starLogo);
            writeCommonDataToJson(object);
        } catch (JSONException e) {
            // A JSONException keeps whatever keys were already put; the bytes are still produced
            // below.
            e.getMessage();
        }

        try {
            return object.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException unsupportedEncodingException) {
            unsupportedEncodingException.printStackTrace();
        }
        // Only reached if UTF-8 conversion throws, which a required charset does not.
        return null;
    }

    public LevelTempletStarRefreshMsgContent() {
    }

    public LevelTempletStarRefreshMsgContent(byte[] data) {

        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
        }
        try {
            JSONObject obj = new JSONObject(jsonStr);

            // Missing or non-numeric ints become 0 and missing strings become "". For the total, a
            // rankTotal key takes priority: {"anchorTotal":50} gives 50,
            // {"rankTotal":20,"anchorTotal":50} gives 20.
            anchorRank = obj.optInt("anchorRank");
            // encode() writes the total under "anchorTotal"
            rankTotal = obj.optInt("rankTotal", obj.optInt("anchorTotal"));
            starId = obj.optString("starId");
            starName = obj.optString("starName");
            starLogo = obj.optString("starLogo");
            readCommonDataFromJson(obj);

        } catch (JSONException e) {
            e.getMessage();
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Two ints first, then the three strings, then common data; the Parcel constructor below
        // reads them in this same order.
        ParcelUtils.writeToParcel(dest, Integer.valueOf(anchorRank));
        ParcelUtils.writeToParcel(dest, Integer.valueOf(rankTotal));
        ParcelUtils.writeToParcel(dest, starId);
        ParcelUtils.writeToParcel(dest, starName);
        ParcelUtils.writeToParcel(dest, starLogo);

        writeCommonDataToParcel(dest);
    }

    public static final Parcelable.Creator<LevelTempletStarRefreshMsgContent> CREATOR = new Parcelable.Creator() {
        public LevelTempletStarRefreshMsgContent createFromParcel(Parcel source) {
            return new LevelTempletStarRefreshMsgContent(source);
        }

        public LevelTempletStarRefreshMsgContent[] newArray(int size) {
            return new LevelTempletStarRefreshMsgContent[size];
        }
    };

    /**
     * Any change here must mirror writeToParcel, or every later value is read from the wrong slot.
     */
    public LevelTempletStarRefreshMsgContent(Parcel in) {
        this.anchorRank = ParcelUtils.readIntFromParcel(in);
        this.rankTotal = ParcelUtils.readIntFromParcel(in);
        this.starId = ParcelUtils.readFromParcel(in);
        this.starName = ParcelUtils.readFromParcel(in);
        this.starLogo = ParcelUtils.readFromParcel(in);

        readCommonDataFromParcel(in);
    }


    /**
     * Common data is not set here, so encode() writes whatever BaseContent holds by default.
     */
    public LevelTempletStarRefreshMsgContent(int anchorRank, int rankTotal, String starId, String starName, String starLogo) {
        this.anchorRank = anchorRank;
        this.rankTotal = rankTotal;
        this.starId = starId;
        this.starName = starName;
        this.starLogo = starLogo;
    }

    public int getAnchorRank() {
        return anchorRank;
    }

    public String getStarId() {
        return starId;
    }

    public String getStarName() {
        return starName;
    }

    public String getStarLogo() {
        return starLogo;
    }

    public int getRankTotal() {
        return rankTotal;
    }

    @Override
    public double probabilityOfSend(int size) {
        return 1;
    }

    @Override
    public double probabilityOfShow(int size) {
        return 1;
    }
}
