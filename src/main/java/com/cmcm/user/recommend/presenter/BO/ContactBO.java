/*
 * Carries one address-book entry (name, country code and phone) as String properties, and
 * implements Parcelable so it can be passed between Android components. writeToParcel and CREATOR
 * must agree on field order, and both use name, then countryCode, then phone.
 */
package com.cmcm.user.recommend.presenter.BO;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 该对象用于业务层传递
 * 手机通讯录信息等相关信息的获取
 */

public class ContactBO implements Parcelable {
    /**
     * 通讯录名称
     */
    private String name;
    /**
     * 国家码
     */
    private String countryCode;
    /**
     * 电话号码
     */
    private String phone;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.countryCode);
        dest.writeString(this.phone);
    }

    public static final Creator<ContactBO> CREATOR = new Creator<ContactBO>() {
        @Override
        public ContactBO createFromParcel(Parcel source) {
            // Built with the no-arg constructor and filled through the setters; readString returns
            // null for any field that was null when written.
            ContactBO recContactBO = new ContactBO();
            recContactBO.setName(source.readString());
            recContactBO.setCountryCode(source.readString());
            recContactBO.setPhone(source.readString());
            return recContactBO;
        }

        @Override
        public ContactBO[] newArray(int size) {
            return new ContactBO[size];
        }
    };
}
