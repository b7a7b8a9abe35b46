/*
 * Normal-priority layer message. It inherits all content and serialization from
 * BaseLayerMsgContent and differs from the low-priority variant only in its message tag and in
 * reporting PRIORITY_NORMAL.
 */
package com.calvatra.immsgmodel;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.imlib.MessageTag;

@MessageTag(value = "app:normallvmsgcontent",flag = 3)
public class NormalLayerMsgContent extends BaseLayerMsgContent
{
	@Override
	public int getPriority()
	{
		return CMBaseMsgContent.PRIORITY_NORMAL;
	}

	public NormalLayerMsgContent()
	{

	}

	public NormalLayerMsgContent(String content, String layerID)
	{
		super(content, layerID);
	}

	public NormalLayerMsgContent(byte[] data)
	{
		super(data);
	}

	public NormalLayerMsgContent(Parcel source)
	{
		super(source);
	}
	/**
	 * Unparcels into this concrete class, so getPriority still returns the normal value.
	 */
	public static final Parcelable.Creator<NormalLayerMsgContent> CREATOR = new Parcelable.Creator<NormalLayerMsgContent>() {

		@Override
		public NormalLayerMsgContent createFromParcel(Parcel source) {
			return new NormalLayerMsgContent(source);
		}

		@Override
		public NormalLayerMsgContent[] newArray(int size) {
			return new NormalLayerMsgContent[size];
		}
	};

}
