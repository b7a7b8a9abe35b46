/*
 * Holds one on-screen bulletin: its text, the resource it uses (BulletinRes), an add/delete
 * operation and a position stored both as screen fractions and as pixels. The object moves between
 * components through Parcel, to and from the server as one flat JSON object, and is duplicated
 * through copy() or clone(). Pixels and fractions are tied together by the screen size in
 * ApplicationDelegate: updatePercent derives fractions from pixels, while fromJson reads fractions
 * and derives pixels, so whichever pair was set last should be the one converted from.
 */
package com.torrovex.cmvideo.chat.bulletin;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.Parcelable.Creator;
import android.text.TextUtils;

import com.cm.common.runtime.ApplicationDelegate;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Info of Bulletin.
 */
public final class BulletinInfo implements Parcelable {

    /**
     * content.
     */
    public String content = "";

    /**
     * announcement bulletin.
     */
    public BulletinRes bulletinRes;

    /**
     * announcement operation.
     */
    public BulletinOps bulletinOps = BulletinOps.NULL;

    /**
     * x Percentage.
     */
    public float xPercent;

    /**
     * y percentage.
     */
    public float yPercent;

    /**
     * x Pixel.
     */
    public int xPixel;

    /**
     * y pixel.
     */
    public int yPixel;

    /**
     * Delegates to copy() instead of super.clone(), so no CloneNotSupportedException is raised
     * here and the nested BulletinRes is duplicated rather than shared.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    /**
     * annonuncement operation.
     */
    public enum BulletinOps {
        /**
         * Parcels store the ordinal of these constants, so reordering or inserting constants
         * changes how already-written parcels are read back.
         */
        NULL("null"), ADD("add"), DEL("del");
        String label = "";

        BulletinOps(String label) {
            this.label = label;
        }

        /**
         * Matching is exact and case-sensitive on the lowercase labels, e.g. "del" gives DEL but
         * "DEL", null or an unknown string all give NULL.
         */
        public static BulletinOps fromString(String label) {
            if (TextUtils.equals(label, ADD.label)) {
                return ADD;
            } else if (TextUtils.equals(label, DEL.label)) {
                return DEL;
            } else {
                return NULL;
            }
        }

    }

    /**
     * Describes one selectable bulletin resource; fromJson reads it from the keys announcement_id,
     * icon_new, name, def_content, area and type.
     */
    public static final class BulletinRes implements Parcelable {
        /**
         * id.
         */
        public String id = "";
        /**
         * url.
         */
        public String url = "";
        /**
         * name.
         */
        public String name = "";
        /**
         * hint content.
         */
        public String hintContent = "";
        /**
         * area.
         */
        public String area = "";
        /**
         * type.
         */
        public int type;

        @Override
        public Object clone() throws CloneNotSupportedException {
            return copy();
        }

        public BulletinRes() {
        }

        /**
         * Reads fields in the exact order writeToParcel writes them; changing one side without the
         * other misaligns every later field.
         */
        public BulletinRes(Parcel in) {
            id = in.readString();
            url = in.readString();
            name = in.readString();
            hintContent = in.readString();
            area = in.readString();
            type = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(url);
            dest.writeString(name);
            dest.writeString(hintContent);
            dest.writeString(area);
            dest.writeInt(type);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<BulletinRes> CREATOR = new Creator<BulletinRes>() {
            @Override
            public BulletinRes createFromParcel(Parcel in) {
                return new BulletinRes(in);
            }

            @Override
            public BulletinRes[] newArray(int size) {
                return new BulletinRes[size];
            }
        };

        /**
         * Only id, url and type decide equality; two resources that differ just in name,
         * hintContent or area compare equal.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj instanceof BulletinRes) {
                if (TextUtils.equals(id, ((BulletinRes) obj).id) && TextUtils.equals(url, ((BulletinRes) obj).url)
                        && type == ((BulletinRes) obj).type) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Field-by-field copy; the strings are shared, which is harmless because String is
         * immutable.
         */
        public BulletinRes copy() {
            BulletinRes res = new BulletinRes();
            res.id = id;
            res.url = url;
            res.name = name;
            res.hintContent = hintContent;
            res.area = area;
            res.type = type;
            return res;
        }

        /**
         * Missing keys become "" (optString) and type becomes 0 (optInt); if the text is not a
         * JSON object the exception is logged and a resource with all default fields is returned.
         */
        public static BulletinRes fromJson(String jsonStr) {
            BulletinRes res = new BulletinRes();
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                res.id = jsonObject.optString("announcement_id");
                res.url = jsonObject.optString("icon_new");
                res.name = jsonObject.optString("name");
                res.hintContent = jsonObject.optString("def_content");
                res.area = jsonObject.optString("area");
                res.type = jsonObject.optInt("type");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return res;
        }

        /**
         * Folds each field into the result with the usual multiplier 31, counting a null string as
         * 0.
         */
        @Override
        public int hashCode() {
            int result = 0;
            if (id != null) {
                result = id.hashCode();
            }
            result = 31 * result + (url != null ? url.hashCode() : 0);
            result = 31 * result + (name != null ? name.hashCode() : 0);
            result = 31 * result + (hintContent != null ? hintContent.hashCode() : 0);
            result = 31 * result + (area != null ? area.hashCode() : 0);
            result = 31 * result + type;
            return result;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("BulletinRes{");
            sb.append("id='").append(id).append('\'');
            sb.append(", url='").append(url).append('\'');
            sb.append(", name='").append(name).append('\'');
            sb.append(", hintContent='").append(hintContent).append('\'');
            sb.append(", area='").append(area).append('\'');
            sb.append(", type=").append(type);
            sb.append('}');
            return sb.toString();
        }
    }

    public BulletinInfo() {
    }

    /**
     * Mirrors writeToParcel field for field; the operation is rebuilt by using the stored int as
     * an index into BulletinOps.values().
     */
    public BulletinInfo(Parcel in) {
        content = in.readString();
        // A null bulletinRes is written by writeParcelable as a null marker and comes back as null
        // here.
        bulletinRes = in.readParcelable(BulletinRes.class.getClassLoader());
        bulletinOps = BulletinOps.values()[in.readInt()];
        xPercent = in.readFloat();
        yPercent = in.readFloat();
        xPixel = in.readInt();
        yPixel = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(content);
        dest.writeParcelable(bulletinRes, flags);
        // Stores the position of the constant, e.g. DEL is written as 2.
        dest.writeInt(bulletinOps.ordinal());
        dest.writeFloat(xPercent);
        dest.writeFloat(yPercent);
        dest.writeInt(xPixel);
        dest.writeInt(yPixel);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BulletinInfo> CREATOR = new Creator<BulletinInfo>() {
        @Override
        public BulletinInfo createFromParcel(Parcel in) {
            return new BulletinInfo(in);
        }

        @Override
        public BulletinInfo[] newArray(int size) {
            return new BulletinInfo[size];
        }
    };

    /**
     * Deep copy: a new BulletinRes is made through its own copy(), so changing the copy's resource
     * does not affect this object; a null resource stays null.
     */
    public BulletinInfo copy() {
        BulletinInfo dstInfo = new BulletinInfo();
        dstInfo.content = content;
        dstInfo.bulletinOps = bulletinOps;
        dstInfo.xPercent = xPercent;
        dstInfo.yPercent = yPercent;
        dstInfo.xPixel = xPixel;
        dstInfo.yPixel = yPixel;
        if (bulletinRes != null) {
            dstInfo.bulletinRes = bulletinRes.copy();
        }
        return dstInfo;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        BulletinInfo that = (BulletinInfo) obj;
        // Equality uses content, the resource (both null or equal) and the operation; the four
        // coordinate fields are not compared.
        return this.content.equals(that.content)
                && ((bulletinRes == null && that.bulletinRes == null) || (bulletinRes != null && that.bulletinRes != null
                && bulletinRes.equals(that.bulletinRes)))
                && bulletinOps == that.bulletinOps;
    }

    @Override
    public int hashCode() {
        // Starts from the content hash; a null resource or operation adds nothing, and a
        // coordinate of +0.0f adds 0.
        int result = content.hashCode();
        if (bulletinRes != null) {
            result = 31 * result + bulletinRes.hashCode();
        }
        if (bulletinOps != null) {
            result = 31 * result + bulletinOps.hashCode();
        }
        result = 31 * result + (xPercent != +0.0f ? Float.floatToIntBits(xPercent) : 0);
        result = 31 * result + (yPercent != +0.0f ? Float.floatToIntBits(yPercent) : 0);
        result = 31 * result + xPixel;
        result = 31 * result + yPixel;
        return result;
    }

    /**
     * check the announcement Bulletin if is expected.
     *
     * @return true is expected.
     */
    public boolean isValid() {
        // Valid needs non-empty content plus a resource whose id, url, name, hintContent and area
        // are all non-empty; type is not checked.
        boolean valid = !TextUtils.isEmpty(content) && bulletinRes != null;
        if (valid) {
            valid = !TextUtils.isEmpty(bulletinRes.id) && !TextUtils.isEmpty(bulletinRes.url) && !TextUtils.isEmpty(bulletinRes.name)
                    && !TextUtils.isEmpty(bulletinRes.hintContent) && !TextUtils.isEmpty(bulletinRes.area);
        }
        return valid;
    }

    /**
     * update percent from pixel.
     */
    public void updatePercent() {
        // Multiplying by 1.0f makes the division floating point; with int division any pixel
        // inside the screen would give 0. Example: xPixel 540 on a 1080-wide screen gives 0.5.
        xPercent = xPixel * 1.0f / ApplicationDelegate.screenWidth;
        yPercent = yPixel * 1.0f / ApplicationDelegate.screenHeight;
    }

    /**
     * Object to json string.
     *
     * @return json string.
     */
    public String toJson() {
        // Writes the bulletin and its resource as sibling keys in one flat object, the same layout
        // fromJson reads back.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("content", content);
            // JSONObject has no float overload, so the value is widened to double; a NaN or
            // infinite fraction makes put throw, and the method then returns "".
            jsonObject.put("x_coordinate", xPercent);
            jsonObject.put("y_coordinate", yPercent);
            // Uses the constant name, e.g. "ADD", not the lowercase label.
            jsonObject.put("action", bulletinOps.name());
            if (bulletinRes != null) {
                jsonObject.put("announcement_id", bulletinRes.id);
                jsonObject.put("icon_new", bulletinRes.url);
                jsonObject.put("name", bulletinRes.name);
                jsonObject.put("def_content", bulletinRes.hintContent);
                jsonObject.put("area", bulletinRes.area);
                jsonObject.put("type", bulletinRes.type);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
        return jsonObject.toString();
    }

    /**
     * json string to Object.
     *
     * @param jsonStr json string
     * @return Object.
     */
    public static BulletinInfo fromJson(String jsonStr) {
        BulletinInfo info = new BulletinInfo();
        // Null or empty input yields a default bulletin: content "", no resource, operation NULL,
        // all coordinates 0.
        if (TextUtils.isEmpty(jsonStr)) {
            return info;
        }

        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            info.content = jsonObject.optString("content");
            // The resource fields sit at the top level of the same JSON, so the whole string is
            // parsed a second time by BulletinRes.fromJson.
            info.bulletinRes = BulletinRes.fromJson(jsonStr);
            info.bulletinOps = BulletinOps.fromString(jsonObject.optString("action"));
            // optString returns a JSON number as text, which Float.valueOf then parses; a missing
            // key leaves the fraction at 0.
            String percentStr = jsonObject.optString("x_coordinate");
            if (!TextUtils.isEmpty(percentStr)) {
                info.xPercent = Float.valueOf(percentStr);
            }
            percentStr = jsonObject.optString("y_coordinate");
            if (!TextUtils.isEmpty(percentStr)) {
                info.yPercent = Float.valueOf(percentStr);
            }
            // The cast truncates, e.g. 0.3333 on a 1080-wide screen gives 359.964, stored as 359.
            info.xPixel = (int) (info.xPercent * ApplicationDelegate.screenWidth);
            info.yPixel = (int) (info.yPercent * ApplicationDelegate.screenHeight);
        } catch (JSONException e) {
            // Fields assigned before the failure keep their values, so a partly filled bulletin
            // can be returned.
            e.printStackTrace();
        }
        return info;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("BulletinInfo{");
        sb.append("content='").append(content).append('\'');
        sb.append(", bulletinRes=").append(this.bulletinRes);
        sb.append(", bulletinOps=").append(bulletinOps);
        sb.append(", xPercent=").append(xPercent);
        sb.append(", yPercent=").append(yPercent);
        sb.append(", xPixel=").append(xPixel);
        sb.append(", yPixel=").append(yPixel);
        sb.append('}');
        return sb.toString();
    }
}
