/*
 * Holds an anchor's level-up result (star, star-up flag, level and a list of privileges) and
 * carries it two ways: as a Parcelable and as a JSON string. Parcel writing and reading use one
 * fixed field order, and toJson and fromJson use the same keys, so each pair round-trips.
 * AnchorPrivInfo uses the same two mechanisms for its own fields.
 */
package com.cmcm.user.anchor.level;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AnchorLevelUpData implements Parcelable {
    public static final Creator<AnchorLevelUpData> CREATOR = new Creator<AnchorLevelUpData>() {
        public final AnchorLevelUpData createFromParcel(Parcel parcel) {
            return new AnchorLevelUpData(parcel);
        }

        public final AnchorLevelUpData[] newArray(int i) {
            return new AnchorLevelUpData[i];
        }
    };
    public int level;
    public ArrayList<AnchorPrivInfo> privs;
    public int star;
    /**
     * Stored under the JSON key "isstarup".
     */
    public int starUp;

    public AnchorLevelUpData() {
    }

    /**
     * Reads in the exact order writeToParcel writes: star, starUp, level, then the typed list.
     * Changing one side without the other corrupts every later field.
     */
    public AnchorLevelUpData(Parcel in) {
        this.star = in.readInt();
        this.starUp = in.readInt();
        this.level = in.readInt();
        this.privs = in.createTypedArrayList(AnchorPrivInfo.CREATOR);
    }

    public final int describeContents() {
        return 0;
    }

    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.star);
        dest.writeInt(this.starUp);
        dest.writeInt(this.level);
        // A null privs list is written as null and read back as null by createTypedArrayList.
        dest.writeTypedList(this.privs);
    }

    /**
     * Returns "" if a put fails. Each privilege goes into the array as its own JSON string, not as
     * a nested object, and the "priv" key is left out when privs is null.
     */
    public final String toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("star", this.star);
            obj.put("level", this.level);
            obj.put("isstarup", this.starUp);
            if (this.privs != null) {
                JSONArray array = new JSONArray();
                for (AnchorPrivInfo item : this.privs) {
                    array.put(item.toJson());
                }
                obj.put("priv", array);
            }
            return obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Never returns null: empty input gives zeros and null privs, and a parse error returns
     * whatever fields were already set. Example: {"star":3,"level":2} gives star 3, level 2,
     * starUp 0 and privs null.
     */
    public static AnchorLevelUpData fromJson(String data) {
        int i = 0;
        AnchorLevelUpData item = new AnchorLevelUpData();
        if (TextUtils.isEmpty(data)) {
            return item;
        }
        try {
            JSONObject obj = new JSONObject(data);
            item.star = obj.optInt("star");
            item.starUp = obj.optInt("isstarup");
            item.level = obj.optInt("level");
            JSONArray array = obj.optJSONArray("priv");
            if (array != null) {
                item.privs = new ArrayList<>();
                while (i < array.length()) {
                    // optString reads each entry as text, which matches the strings toJson writes.
                    // An entry that fails to parse still adds a default AnchorPrivInfo, so the
                    // list is as long as the array.
                    AnchorPrivInfo one = AnchorPrivInfo.fromJson(array.optString(i));
                    item.privs.add(one);
                    i++;
                }
            }
            return item;
        } catch (JSONException e) {
            e.printStackTrace();
            return item;
        }
    }

    public static final class AnchorPrivInfo implements Parcelable {
        public static final Creator<AnchorPrivInfo> CREATOR = new Creator<AnchorPrivInfo>() {
            public final AnchorPrivInfo createFromParcel(Parcel parcel) {
                return new AnchorPrivInfo(parcel);
            }

            public final AnchorPrivInfo[] newArray(int i) {
                return new AnchorPrivInfo[i];
            }
        };
        public String desc;
        public int num;
        public int type;
        public String url;

        public final int describeContents() {
            return 0;
        }

        /**
         * Field order must match writeToParcel below: type, desc, num, url.
         */
        public AnchorPrivInfo(Parcel in) {
            this.type = in.readInt();
            this.desc = in.readString();
            this.num = in.readInt();
            this.url = in.readString();
        }

        public AnchorPrivInfo() {
        }

        public final void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.type);
            dest.writeString(this.desc);
            dest.writeInt(this.num);
            dest.writeString(this.url);
        }

        public final String toJson() {
            JSONObject obj = new JSONObject();
            try {
                obj.put("type", this.type);
                obj.put("desc", this.desc);
                obj.put("num", this.num);
                obj.put("url", this.url);
                return obj.toString();
            } catch (JSONException e) {
                e.printStackTrace();
                return "";
            }
        }

        /**
         * Missing keys give 0 for the ints and an empty string for desc and url, the defaults of
         * optInt and optString.
         */
        public static AnchorPrivInfo fromJson(String data) {
            AnchorPrivInfo item = new AnchorPrivInfo();
            try {
                JSONObject obj = new JSONObject(data);
                item.type = obj.optInt("type");
                item.desc = obj.optString("desc");
                item.num = obj.optInt("num");
                item.url = obj.optString("url");
                return item;
            } catch (JSONException e) {
                e.printStackTrace();
                return item;
            }
        }
    }
}
