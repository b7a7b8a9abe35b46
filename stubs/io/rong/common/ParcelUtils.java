// Stand-in for the RongCloud IM SDK (io.rong.common): null-safe parcel helpers, each value preceded by a present flag.
package io.rong.common;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ParcelUtils {

    private static final int EXIST = 1;
    private static final int NOT_EXIST = 0;

    private static boolean present(Parcel in) {
        return in.readInt() == EXIST;
    }

    public static void writeToParcel(Parcel out, String value) {
        if (value == null) {
            out.writeInt(NOT_EXIST);
        } else {
            out.writeInt(EXIST);
            out.writeString(value);
        }
    }

    public static void writeToParcel(Parcel out, Integer value) {
        if (value == null) {
            out.writeInt(NOT_EXIST);
        } else {
            out.writeInt(EXIST);
            out.writeInt(value);
        }
    }

    public static void writeToParcel(Parcel out, Long value) {
        if (value == null) {
            out.writeInt(NOT_EXIST);
        } else {
            out.writeInt(EXIST);
            out.writeLong(value);
        }
    }

    public static void writeToParcel(Parcel out, Double value) {
        if (value == null) {
            out.writeInt(NOT_EXIST);
        } else {
            out.writeInt(EXIST);
            out.writeDouble(value);
        }
    }

    public static <T extends Parcelable> void writeToParcel(Parcel out, T value) {
        if (value == null) {
            out.writeInt(NOT_EXIST);
        } else {
            out.writeInt(EXIST);
            out.writeParcelable(value, 0);
        }
    }

    public static <T> void writeToParcel(Parcel out, List<T> list) {
        writeListToParcel(out, list);
    }

    public static <T> void writeListToParcel(Parcel out, List<T> list) {
        if (list == null) {
            out.writeInt(NOT_EXIST);
        } else {
            out.writeInt(EXIST);
            out.writeList(list);
        }
    }

    public static String readFromParcel(Parcel in) {
        return present(in) ? in.readString() : null;
    }

    public static Integer readIntFromParcel(Parcel in) {
        return present(in) ? in.readInt() : null;
    }

    public static Long readLongFromParcel(Parcel in) {
        return present(in) ? in.readLong() : null;
    }

    public static Double readDoubleFromParcel(Parcel in) {
        return present(in) ? in.readDouble() : null;
    }

    public static <T extends Parcelable> T readFromParcel(Parcel in, Class<T> cls) {
        return present(in) ? in.<T>readParcelable(cls.getClassLoader()) : null;
    }

    @SuppressWarnings("unchecked")
    public static <T> ArrayList<T> readListFromParcel(Parcel in, Class<T> cls) {
        return present(in) ? in.readArrayList(cls.getClassLoader()) : null;
    }
}
