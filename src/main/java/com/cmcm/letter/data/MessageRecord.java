/*
 * Parcelable container pairing a string-keyed map of UserInfo with a list of BaseMessage, so both
 * can cross a Parcel together.
 */
package com.cmcm.letter.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;

public class MessageRecord implements Parcelable {

	public HashMap<String, UserInfo> userMaps;
	public ArrayList<BaseMessage> msgList;

	public MessageRecord() {
		// Both start empty with room for 100 entries.
		userMaps = new HashMap<String, UserInfo>(100);
		msgList = new ArrayList<BaseMessage>(100);
	}

	/**
	 * Reads the map and then the list, matching the order writeToParcel writes them; both use this
	 * class's loader to rebuild the stored objects.
	 */
	protected MessageRecord(Parcel in) {
		userMaps = (HashMap<String, UserInfo>) in.readHashMap(MessageRecord.class.getClassLoader());
		msgList = in.readArrayList(MessageRecord.class.getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeMap(userMaps);
		dest.writeList(msgList);
	}

	@Override
	public String toString() {
		return "MessageRecord{" +
				"userMaps=" + (userMaps != null ? userMaps.toString() : "") +
				", msgList=" + (msgList != null ? msgList.toString() : "") +
				'}';
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<MessageRecord> CREATOR = new Creator<MessageRecord>() {
		@Override
		public MessageRecord createFromParcel(Parcel in) {
			return new MessageRecord(in);
		}

		@Override
		public MessageRecord[] newArray(int size) {
			return new MessageRecord[size];
		}
	};
}
