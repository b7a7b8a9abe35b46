/*
 * Message content with no payload, registered as counted and persisted under the tag
 * blankmessagecontent. Send and show probabilities are 1 for every mode, and parceling writes and
 * reads nothing, so a parceled copy is simply a new empty instance.
 */
package com.torrovex.cmvideo.chat.msgcontent;

import android.os.Parcel;
import android.os.Parcelable;

import com.calvatra.immsgmodel.BaseContent;

import io.rong.imlib.MessageTag;

@MessageTag(value = "blankmessagecontent", flag = (MessageTag.ISCOUNTED | MessageTag.ISPERSISTED))
public class BlankMessageContent extends BaseContent {

    public BlankMessageContent() {

    }

    /**
     * Reads nothing from the parcel, matching writeToParcel, which writes nothing.
     */
    public BlankMessageContent(Parcel in) {
    }

    @Override
    public double probabilityOfSend(int mode) {
        return 1;
    }

    @Override
    public double probabilityOfShow(int mode) {
        return 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Parcelable.Creator<BlankMessageContent> CREATOR = new Parcelable.Creator<BlankMessageContent>() {
        @Override
        public BlankMessageContent createFromParcel(Parcel in) {
                return new BlankMessageContent(in);
        }

        public BlankMessageContent[] newArray(int size) {
            return new BlankMessageContent[size];
        }
    };

}
