/*
 * Declares what a login runner must handle: setup with the application context and forwarded
 * activity results. It also nests LOGIN_TYPE, a parcelable login-type code with a validity flag.
 * LOGIN_TYPE values are built from an int or a numeric string and copied by rebuilding from the
 * type. They cross Parcels carrying only type and valid, so token and secret come back null after
 * unparcelling.
 */
package com.cmcm.user.login.presenter;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public interface ILoginRunner {
    void init(Context applicationContext);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    final class LOGIN_TYPE implements Parcelable {
        /**
         * Android calls this creator to rebuild instances, reading them through the Parcel
         * constructor.
         */
        public final static Creator<LOGIN_TYPE> CREATOR = new Creator() {
            @Override
            public final Object[] newArray(int size) {
                return new LOGIN_TYPE[size];
            }

            @Override
            public final Object createFromParcel(Parcel in) {
                return new LOGIN_TYPE(in);
            }
        };

        public int type;
        public boolean valid = false;
        public String token;
        public String secret;

        /**
         * Returns a fresh object from copy() instead of using Object.clone. valid is recomputed
         * from type, and token and secret are not carried over.
         */
        @Override
        public final Object clone() throws CloneNotSupportedException {
            return this.copy();
        }

        /**
         * Only codes 101, 102, 103, 105 and 110 count as valid. For example, 104 stays invalid
         * even though isValidType(104) returns true.
         */
        public LOGIN_TYPE(int type) {
            this.type = type;
            if (type == 101 || type == 102 || type == 103 || type == 105 || type == 110) {
                this.valid = true;
            } else {
                this.valid = false;
            }
        }

        /**
         * Reads fields in the order writeToParcel wrote them: an int type, then one byte where any
         * non-zero value means valid.
         */
        protected LOGIN_TYPE(Parcel in) {
            this.type = in.readInt();
            this.valid = in.readByte() != 0;
        }

        /**
         * Null or empty text gives null. Non-numeric text makes Integer.parseInt throw
         * NumberFormatException. "105" gives a valid type, while "12" gives type 12 with valid
         * false.
         */
        public static LOGIN_TYPE parse(String typeStr) {
            if (!TextUtils.isEmpty(typeStr)) {
                return new LOGIN_TYPE(Integer.parseInt(typeStr));
            }

            return null;
        }

        public final LOGIN_TYPE copy() {
            return new LOGIN_TYPE(this.type);
        }

        @Override
        public final void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.type);
            dest.writeByte((byte) (this.valid ? 1 : 0));
        }

        /**
         * Inclusive range check from 100 to 110, which is wider than the set of codes the
         * constructor marks valid.
         */
        public static boolean isValidType(int loginType) {
            return (loginType >= 100 && loginType <= 110);
        }

        @Override
        public final int describeContents() {
            return 0;
        }
    }
}
