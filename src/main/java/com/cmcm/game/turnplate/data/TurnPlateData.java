package com.cmcm.game.turnplate.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * The plates of a live room: slot 0 the normal plate, slot 1 the diamond plate (null when the room
 * has none), with the tips and the pages shown beside them.
 */
public class TurnPlateData implements Parcelable {
    public String tips = "";
    public int firstGoNotice;
    public List<TurnplateBo> plates = new ArrayList<>();
    public String rankUrl = "";
    public String recordUrl = "";
    public String playUrl = "";
    public boolean showFreeVoucher;

    public TurnPlateData() {
    }

    /**
     * Fields must be read in the same order writeToParcel writes them; a missing plate slot stays
     * null.
     */
    protected TurnPlateData(Parcel in) {
        tips = in.readString();
        firstGoNotice = in.readInt();
        plates = in.createTypedArrayList(TurnplateBo.CREATOR);
        rankUrl = in.readString();
        recordUrl = in.readString();
        playUrl = in.readString();
        showFreeVoucher = in.readInt() == 1;
    }

    public static final Creator<TurnPlateData> CREATOR = new Creator<TurnPlateData>() {
        @Override
        public TurnPlateData createFromParcel(Parcel in) {
            return new TurnPlateData(in);
        }

        @Override
        public TurnPlateData[] newArray(int size) {
            return new TurnPlateData[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tips);
        dest.writeInt(firstGoNotice);
        dest.writeTypedList(plates);
        dest.writeString(rankUrl);
        dest.writeString(recordUrl);
        dest.writeString(playUrl);
        dest.writeInt(showFreeVoucher ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The number of plates that exist, null slots not counted.
     */
    public int getPlateCount() {
        int count = 0;
        for (TurnplateBo plate : plates) {
            if (plate != null) {
                count++;
            }
        }
        return count;
    }
}
