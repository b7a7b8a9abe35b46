/*
 * Passes every constructor's arguments, whether content and uri, bytes or a Parcel, to
 * BaseLayerMsgContent. Its only behaviour of its own is reporting PRIORITY_WHITE_LIST from
 * getPriority. CREATOR rebuilds instances through the Parcel constructor.
 */
package com.calvatra.immsgmodel;

import android.os.Parcel;

import io.rong.imlib.MessageTag;

@MessageTag(value = "app:whitelvmsgcontent", flag = 3)
public class WhiteListLayerMsgContent extends BaseLayerMsgContent {
    public static final Creator<WhiteListLayerMsgContent> CREATOR = new Creator() {

        public WhiteListLayerMsgContent createFromParcel(Parcel source) {
            return new WhiteListLayerMsgContent(source);
        }

        public WhiteListLayerMsgContent[] newArray(int size) {
            return new WhiteListLayerMsgContent[size];
        }
    };

    public WhiteListLayerMsgContent() {
    }

    public WhiteListLayerMsgContent(String content, String uri) {
        super(content, uri);
    }

    public WhiteListLayerMsgContent(byte[] data) {
        super(data);
    }

    public WhiteListLayerMsgContent(Parcel in) {
        super(in);
    }

    @Override
    public int getPriority() {
        return CMBaseMsgContent.PRIORITY_WHITE_LIST;
    }

}
