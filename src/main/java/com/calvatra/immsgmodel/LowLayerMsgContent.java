/*
 * Low-priority layer message. Content, layer id, JSON and Parcel handling all come from
 * BaseLayerMsgContent; this subclass only reports PRIORITY_LOW and supplies the CREATOR that
 * rebuilds it through its Parcel constructor.
 */
package com.calvatra.immsgmodel;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.imlib.MessageTag;

@MessageTag(value = "app:lowlvmsgcontent", flag = 16)
public class LowLayerMsgContent extends BaseLayerMsgContent {

    public LowLayerMsgContent() {
    }

    public LowLayerMsgContent(String content, String layerID) {
        super(content, layerID);
    }

    public LowLayerMsgContent(byte[] data) {
        super(data);
    }

    public LowLayerMsgContent(Parcel source) {
        super(source);
    }


    @Override
    public int getPriority() {
        return CMBaseMsgContent.PRIORITY_LOW;
    }

	/**
	 * Unparcels into this concrete class, so getPriority keeps returning the low value.
	 */
	public static final Parcelable.Creator<LowLayerMsgContent> CREATOR = new Parcelable.Creator<LowLayerMsgContent>() {

		@Override
		public LowLayerMsgContent createFromParcel(Parcel source) {
			return new LowLayerMsgContent(source);
		}

		@Override
		public LowLayerMsgContent[] newArray(int size) {
			return new LowLayerMsgContent[size];
		}
	};
}
