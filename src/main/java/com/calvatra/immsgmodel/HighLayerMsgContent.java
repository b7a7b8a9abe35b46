/*
 * Defines a message type that adds nothing to BaseLayerMsgContent except reporting
 * CMBaseMsgContent.PRIORITY_HIGH as its priority. Each constructor delegates to the matching super
 * constructor, and CREATOR rebuilds instances through the Parcel one.
 */
package com.calvatra.immsgmodel;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.imlib.MessageTag;

@MessageTag(value = "app:highlvmsgcontent", flag = MessageTag.ISPERSISTED | MessageTag.ISCOUNTED)
public class HighLayerMsgContent extends BaseLayerMsgContent {

    @Override
    public int getPriority() {
        return CMBaseMsgContent.PRIORITY_HIGH;
    }

    public HighLayerMsgContent() {
    }

    public HighLayerMsgContent(String name, String text) {
        super(name, text);
    }

    public HighLayerMsgContent(byte[] data) {
        super(data);
    }

    public HighLayerMsgContent(Parcel dest) {
        super(dest);
    }

    /**
     * Declared in this class so that unparcelling yields this subclass rather than the base type.
     */
    public static final Parcelable.Creator<HighLayerMsgContent> CREATOR = new Parcelable.Creator<HighLayerMsgContent>() {

        @Override
        public HighLayerMsgContent createFromParcel(Parcel source) {
            return new HighLayerMsgContent(source);
        }

        @Override
        public HighLayerMsgContent[] newArray(int size) {
            return new HighLayerMsgContent[size];
        }
    };
}
