/*
 * Carries a ranking message for two hosts, tagged app:livepkhostrank, holding an id, a type string
 * and a list of per-host Info records. The byte[] constructor and encode convert the message to
 * and from UTF-8 JSON. The Parcel constructor, writeToParcel and CREATOR move the same data
 * between Android processes. On both paths the message's own fields come first and the BaseContent
 * common data last, so readers and writers must keep one order. Info holds one host's uid, rate,
 * mark and url, and converts itself to JSON and to a Parcel.
 */
package com.cmcm.game.pkgame.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.calvatra.immsgmodel.BaseContent;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Host rank message.
 */

@MessageTag(value = "app:livepkhostrank", flag = 3)
public class PKGameHostRankContent extends BaseContent {

    public String pkid;
    public String type;
    /**
     * Starts as an empty list so the byte[] constructor can clear and fill it. The Parcel
     * constructor replaces it with the list ParcelUtils returns.
     */
    public List<Info> hosts = new ArrayList<>();

    /**
     * Reads the fields in the order writeToParcel writes them: pkid, type, hosts, then the common
     * data. Changing one side alone misaligns every later read.
     */
    public PKGameHostRankContent(Parcel in) {
        pkid = ParcelUtils.readFromParcel(in);
        type = ParcelUtils.readFromParcel(in);
        hosts = ParcelUtils.readListFromParcel(in, Info.class);
        readCommonDataFromParcel(in);
    }

    public PKGameHostRankContent() {
    }

    /**
     * A JSONException is swallowed, and the object keeps what was set before the failure. If only
     * the second host fails, pkid and type are filled and hosts holds one entry.
     */
    public PKGameHostRankContent(byte[] data) {
        String jsonStr = null;

        try {
            // Java runtimes must support UTF-8, so this catch is not expected to run. If it did,
            // jsonStr would stay null.
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }

        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            pkid = jsonObject.optString("pkid");
            type = jsonObject.optString("type");
            hosts.clear();
            JSONArray jsonArray = jsonObject.getJSONArray("hosts");
            // Reads exactly the first two entries of "hosts". Extra entries are ignored. With
            // fewer than two, getJSONObject throws and the common data is not read. A missing
            // "hosts" array makes getJSONArray throw, with the same result.
            for (int i = 0; i < 2; ++i) {
                JSONObject obj = jsonArray.getJSONObject(i);
                hosts.add(Info.fromJson(obj));
            }
            readCommonDataFromJson(jsonObject);
        } catch (JSONException e) {
            e.getMessage();
        }
    }

    @Override
    public byte[] encode() {
        JSONObject contentJSON = new JSONObject();

        try {
            contentJSON.put("pkid", pkid);
            contentJSON.put("type", type);
            JSONArray jsonArray = new JSONArray();
            // encode expects hosts to hold at least two entries. hosts.get throws
            // IndexOutOfBoundsException for a shorter list, and the JSONException handler does not
            // catch it. Only indexes 0 and 1 are written, matching the two entries the byte[]
            // constructor reads.
            jsonArray.put(0, hosts.get(0).toJson());
            jsonArray.put(1, hosts.get(1).toJson());
            contentJSON.put("hosts", jsonArray);
            writeCommonDataToJson(contentJSON);
        } catch (JSONException e) {
            e.getMessage();
        }

        try {
            return contentJSON.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Reached only if getBytes throws for UTF-8, in which case the caller gets null instead of
        // bytes.
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, pkid);
        ParcelUtils.writeToParcel(dest, type);
        ParcelUtils.writeToParcel(dest, hosts);
        writeCommonDataToParcel(dest);
    }

    public static final Parcelable.Creator<PKGameHostRankContent> CREATOR = new Creator<PKGameHostRankContent>() {

        @Override
        public PKGameHostRankContent[] newArray(int size) {
            return new PKGameHostRankContent[size];
        }

        @Override
        public PKGameHostRankContent createFromParcel(Parcel source) {
            return new PKGameHostRankContent(source);
        }
    };

    @Override
    public String toString() {
        return "PKGameAcceptContent{" +
                ", pkid=" + pkid +
                ", type=" + type +
                '}';
    }

    @Override
    public double probabilityOfSend(int flag) {
        return 1;
    }

    @Override
    public double probabilityOfShow(int flag) {
        return 1;
    }

    /**
     * fromJson uses optInt and optString, so a missing rate or mark becomes 0 and a missing uid or
     * url becomes an empty string.
     */
    public static class Info implements Parcelable {
        public String uid;
        public int rate;
        public int mark;
        public String url;

        /**
         * Reads uid, rate, mark and url in exactly the order writeToParcel writes them.
         */
        protected Info(Parcel in) {
            this.uid = in.readString();
            this.rate = in.readInt();
            this.mark = in.readInt();
            this.url = in.readString();
        }

        private Info(String uid, int rate, int mark, String url) {
            this.uid = uid;
            this.rate = rate;
            this.mark = mark;
            this.url = url;
        }

        /**
         * Writes the same four keys that fromJson reads, so a round trip keeps non-null values. A
         * null uid or url is dropped by put and comes back from fromJson as an empty string.
         */
        public final JSONObject toJson() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("uid", uid);
            json.put("rate", rate);
            json.put("mark", mark);
            json.put("url", url);
            return json;
        }

        public static Info fromJson(JSONObject json) throws JSONException {
            return new Info(json.optString("uid"),
                    json.optInt("rate"),
                    json.optInt("mark"),
                    json.optString("url"));
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(uid);
            dest.writeInt(rate);
            dest.writeInt(mark);
            dest.writeString(url);
        }

        public static final Parcelable.Creator<Info> CREATOR = new Creator<Info>() {
            @Override
            public Info[] newArray(int size) {
                return new Info[size];
            }

            @Override
            public Info createFromParcel(Parcel source) {
                return new Info(source);
            }
        };
    }
}
