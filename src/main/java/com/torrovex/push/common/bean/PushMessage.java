/*
 * Holds one push payload as flat string fields, filled from a JSON object by parse or one pair at
 * a time by putField, and read back with getValue. Each key is also appended to an ordered list,
 * so insertion order is kept alongside the map. writeToParcel and the Parcel constructor must
 * handle the same fields in the same order. report_ratio becomes an int that defaults to 100.
 */
package com.torrovex.push.common.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.Parcelable.Creator;
import android.text.TextUtils;

import com.torrovex.push.common.utils.CommonFunc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PushMessage implements Parcelable {
    public static final Creator<PushMessage> CREATOR = new Creator<PushMessage>() {
        @Override
        public PushMessage[] newArray(int size) {
            return new PushMessage[size];
        }

        @Override
        public PushMessage createFromParcel(Parcel in) {
            return new PushMessage(in);
        }
    };
    public String rawJson = null;
    private List<String> keyOrder;
    private String messageId = null;
    private Map<String, String> fields;
    private int reportRatio = 100;
    public int pushType = 1;
    public int source = 0;
    public long receiveTime;

    public PushMessage() {
        this.keyOrder = new ArrayList();
        this.fields = new HashMap();
    }

    public final boolean parse(String jsonString) {
        if (TextUtils.isEmpty(jsonString)) {
            return false;
        }
        try {
            // Stored before parsing, so a malformed string still leaves rawJson set while parse
            // returns false.
            this.rawJson = String.valueOf(jsonString);
            JSONObject json = new JSONObject(jsonString);
            Iterator<String> itor = json.keys();
            while (itor.hasNext()) {
                String key = itor.next();
                // getString turns non-string values into text, so a number 5 is stored as "5".
                // Parse appends without clearing, so calling it twice repeats keys in keyOrder
                // while the map keeps the later value.
                String value = json.getString(key);
                this.keyOrder.add(key);
                this.fields.put(key, value);
            }
            String ratio = this.fields.get("report_ratio");
            if (!TextUtils.isEmpty(ratio)) {
                // Unparsable text falls back to CommonFunc's 100 and the long is narrowed to int,
                // so "25" gives 25 and "abc" gives 100.
                this.reportRatio = (int) CommonFunc.parseLong(ratio);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * A null key or value is ignored. Repeating a key appends it to keyOrder again and overwrites
     * the map entry.
     */
    public final void putField(String key, String value) {
        if (!(key == null || value == null || this.keyOrder == null || this.fields == null)) {
            this.keyOrder.add(key);
            this.fields.put(key, value);
        }
    }

    public final String getValue(String key) {
        if (this.fields == null || !this.fields.containsKey(key)) {
            return null;
        }
        return this.fields.get(key);
    }

    public int describeContents() {
        return 0;
    }

    /**
     * The order here must mirror the Parcel constructor exactly, because the reads take values by
     * position.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeList(this.keyOrder);
        out.writeMap(this.fields);
        out.writeString(this.rawJson);
        out.writeString(this.messageId);
        out.writeInt(this.reportRatio);
        out.writeInt(this.pushType);
        out.writeInt(this.source);
        out.writeLong(this.receiveTime);
    }

    public PushMessage(Parcel in) {
        this.keyOrder = in.readArrayList(ArrayList.class.getClassLoader());
        this.fields = in.readHashMap(HashMap.class.getClassLoader());
        this.rawJson = in.readString();
        this.messageId = in.readString();
        this.reportRatio = in.readInt();
        this.pushType = in.readInt();
        this.source = in.readInt();
        this.receiveTime = in.readLong();
    }
}
