/*
 * Holds one group-live apply or cancel record together with a list of top applicants, and converts
 * it to and from JSON and Parcels. fromJson and toJson use the same keys, and writeToParcel and
 * the Parcel constructor must read fields in the same order. ApplyUserInfo is the per-user entry;
 * it compares by uid, and only uid, uname, isVerify and logo go through its Parcel and JSON
 * output.
 */
package com.torrovex.cmvideo.chat.grouplive.message;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.Parcelable.Creator;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GroupLiveApplyOrCancelData implements Parcelable {
    public int type;
    public int amount;
    public String uid;
    public String uname;
    public int isVerify;
    public String logo;//头像
    public int level;
    /**
     * This is null unless the JSON contained a "toptwo" array.
     */
    public ArrayList<ApplyUserInfo> topTwo;
    public int joinType;
    public int index;

    /**
     * Required by Parcelable so a Parcel can recreate this object through the Parcel constructor.
     */
    public static final Creator<GroupLiveApplyOrCancelData> CREATOR = new Creator() {
        public GroupLiveApplyOrCancelData createFromParcel(Parcel source) {
            return new GroupLiveApplyOrCancelData(source);
        }

        public GroupLiveApplyOrCancelData[] newArray(int size) {
            return new GroupLiveApplyOrCancelData[size];
        }
    };

    public GroupLiveApplyOrCancelData() {
    }

    public static GroupLiveApplyOrCancelData fromJson(String s) {
        GroupLiveApplyOrCancelData data = new GroupLiveApplyOrCancelData();
        // A null or empty string returns an object holding every default value.
        if (TextUtils.isEmpty(s)) {
            return data;
        }
        try {
            JSONObject jo = new JSONObject(s);
            data.type = jo.optInt("type");
            data.amount = jo.optInt("amount");
            data.uid = jo.optString("uid");
            data.uname = jo.optString("uname");
            data.isVerify = jo.optInt("is_verify");
            data.logo = jo.optString("logo");
            data.level = jo.optInt("level");
            data.joinType = jo.optInt("jointype");
            data.index = jo.optInt("index");
            // Each element is read as a string, which matches toJson storing each entry as a JSON
            // string.
            JSONArray jsonArray = jo.optJSONArray("toptwo");
            if (jsonArray != null) {
                data.topTwo = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    String tmp = jsonArray.optString(i);
                    ApplyUserInfo applyUserInfo = ApplyUserInfo.fromJson(tmp);
                    data.topTwo.add(applyUserInfo);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // If the JSON is malformed, any fields assigned before the failure keep their parsed
            // values.
            return data;
        }

        return data;
    }

    public final String toJson() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("type", this.type);
            jo.put("amount", this.amount);
            jo.put("uid", this.uid);
            jo.put("uname", this.uname);
            jo.put("is_verify", this.isVerify);
            jo.put("logo", this.logo);
            jo.put("level", this.level);
            jo.put("jointype", this.joinType);
            jo.put("index", this.index);
            if (this.topTwo != null) {
                JSONArray topTwoArray = new JSONArray();
                for (ApplyUserInfo u : this.topTwo) {
                    // Each entry is stored as a string holding its JSON, not as a nested object.
                    topTwoArray.put(u.toJson());
                }
                jo.put("toptwo", topTwoArray);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // On failure an empty string is returned instead of partial JSON.
            return "";
        }
        return jo.toString();
    }

    /**
     * The read order matches writeToParcel field for field; changing one without the other
     * corrupts every later field.
     */
    public GroupLiveApplyOrCancelData(Parcel in) {
        this.type = in.readInt();
        this.amount = in.readInt();
        this.uid = in.readString();
        this.uname = in.readString();
        this.isVerify = in.readInt();
        this.logo = in.readString();
        this.level = in.readInt();
        // writeTypedList writes a null list with a marker, so a null topTwo comes back as null.
        this.topTwo = in.createTypedArrayList(ApplyUserInfo.CREATOR);
        this.joinType = in.readInt();
        this.index = in.readInt();
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeInt(this.amount);
        dest.writeString(this.uid);
        dest.writeString(this.uname);
        dest.writeInt(this.isVerify);
        dest.writeString(this.logo);
        dest.writeInt(this.level);
        dest.writeTypedList(this.topTwo);
        dest.writeInt(this.joinType);
        dest.writeInt(this.index);
    }

    @Override
    public final Object clone() throws CloneNotSupportedException {
        GroupLiveApplyOrCancelData data = new GroupLiveApplyOrCancelData();
        data.type = this.type;
        data.amount = this.amount;
        data.uid = this.uid;
        data.uname = this.uname;
        data.isVerify = this.isVerify;
        data.logo = this.logo;
        data.level = this.level;
        // The topTwo list is shared with the clone rather than copied.
        data.topTwo = this.topTwo;
        data.joinType = this.joinType;
        data.index = this.index;
        return data;
    }

    /**
     * Describes one applicant; time, anchorLevel and level are filled only by fromJson.
     */
    public static final class ApplyUserInfo implements Parcelable {
        public String uid = "";
        public String uname = "";
        public int isVerify;
        public String logo = "";//头像
        public long time;
        public int anchorLevel;//主播等级
        public int level;//观众等级

        public static final Creator<ApplyUserInfo> CREATOR = new Creator() {
            public ApplyUserInfo createFromParcel(Parcel source) {
                return new ApplyUserInfo(source);
            }

            public ApplyUserInfo[] newArray(int size) {
                return new ApplyUserInfo[size];
            }
        };

        public ApplyUserInfo() {
        }

        /**
         * This reads the four fields in the same order writeToParcel writes them; time and both
         * levels stay 0.
         */
        public ApplyUserInfo(Parcel in) {
            this.uid = in.readString();
            this.uname = in.readString();
            this.isVerify = in.readInt();
            this.logo = in.readString();
        }

        @Override
        public final boolean equals(Object obj) {
            // Two entries are equal when their uids match, and the other fields are ignored.
            if (!(obj instanceof ApplyUserInfo)) {
                return false;
            }
            ApplyUserInfo comp = (ApplyUserInfo) obj;

            return TextUtils.equals(this.uid, comp.uid);
        }

        public final String toJson() {
            JSONObject jo = new JSONObject();
            try {
                jo.put("uid", this.uid);
                jo.put("uname", this.uname);
                jo.put("is_verify", this.isVerify);
                jo.put("logo", this.logo);
            } catch (JSONException e) {
                e.printStackTrace();
                return "";
            }
            return jo.toString();

        }

        /**
         * If parsing fails, the fields assigned before the failure are kept and the rest keep
         * their defaults, so a valid object is always returned.
         */
        public static ApplyUserInfo fromJson(String json) {
            ApplyUserInfo info = new ApplyUserInfo();
            try {
                JSONObject jo = new JSONObject(json);
                info.uid = jo.optString("uid");
                info.uname = jo.optString("uname");
                info.isVerify = jo.optInt("is_verify");
                info.logo = jo.optString("logo");
                info.time = jo.optLong("time");
                info.anchorLevel = jo.optInt("anchorlevel");
                info.level = jo.optInt("level");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return info;
        }

        @Override
        public final int describeContents() {
            return 0;
        }

        @Override
        public final void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.uid);
            dest.writeString(this.uname);
            dest.writeInt(this.isVerify);
            dest.writeString(this.logo);
        }

        /**
         * The label and the is_verify formatting are for logging only and are not parsed back.
         */
        @Override
        public final String toString() {
            return "TopUserInfo{" +
                    "uid='" + uid + '\'' +
                    ", uname='" + uname + '\'' +
                    ", is_verify='" + isVerify + '\'' +
                    ", logo=" + logo + "}";
        }

        /**
         * The copy carries only uid, uname, isVerify and logo; time and both levels start at 0.
         */
        @Override
        public final Object clone() throws CloneNotSupportedException {
            ApplyUserInfo applyUserInfo = new ApplyUserInfo();
            applyUserInfo.uid = this.uid;
            applyUserInfo.uname = this.uname;
            applyUserInfo.isVerify = this.isVerify;
            applyUserInfo.logo = this.logo;
            return applyUserInfo;
        }
    }
}
