/*
 * Parcelable tag with a name, an id and an index. The private Parcel constructor reads the fields
 * back in the same order that writeToParcel writes them: name, id, then index. Changing one order
 * without the other would swap the two strings. The two-argument constructor takes the id first,
 * while the three-argument one takes the name first.
 */
package com.cmcm.user.tag;

import android.os.Parcel;
import android.os.Parcelable;

import com.torrovex.db.Keepbase;

public class TagInfo implements Parcelable , Keepbase {

    public TagInfo() {
    }

    public TagInfo(String name) {
        this.name = name;
    }

    public TagInfo(String name,int index) {
        this.name = name;
        this.index = index;
    }

    public TagInfo(String name, String id, int index) {
        this.id = id;
        this.name = name;
        this.index = index;
    }

    public TagInfo(String id, String name) {
        this.name = name;
        this.id = id;
    }

    public String name;
    public String id;
    public int index;

    protected TagInfo(Parcel in) {
        this.name = in.readString();
        this.id = in.readString();
        this.index = in.readInt();
    }

    /**
     * Lets Intents and Bundles rebuild TagInfo objects by way of the Parcel constructor.
     */
    public static final Creator<TagInfo> CREATOR = new Creator<TagInfo>() {
        @Override
        public TagInfo createFromParcel(Parcel in) {
            return new TagInfo(in);
        }

        @Override
        public TagInfo[] newArray(int size) {
            return new TagInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.id);
        dest.writeInt(this.index);
    }

}
