/*
 * Birthday animation message holding a name, logo, user id and animation URL. Its send probability
 * scales with the condition, and its show probability is fixed at 1.0.
 */
package com.calvatra.immsgmodel;

import android.os.Parcel;
import android.os.Parcelable;

public class BirthdayAnimMsgContent extends BaseContent {

    private String sMyName = "";
    private String sLogo = "";
    private String sUid = "";
    private String zipUrl = "";


    public BirthdayAnimMsgContent(String name, String logo, String sUid, String mp4Url) {
        this.sMyName = name;
        this.sLogo = logo;
        this.sUid = sUid;
        this.zipUrl = mp4Url;
    }

    public String getName() {
        return sMyName;
    }

    public void setName(String sMyName) {
        this.sMyName = sMyName;
    }


    public String getLogo() {
        return sLogo;
    }

    public void setLogo(String sLogo) {
        this.sLogo = sLogo;
    }

    public void setUid(String sUid) {
        this.sUid = sUid;
    }

    public String getUid() {
        return sUid;
    }

    public String getZipUrl() {
        return zipUrl;
    }

    public void setZipUrl(String url) {
        this.zipUrl = url;
    }

    /**
     * A non-positive condition gives 1.0; otherwise the result is condition times 0.0001,
     * quartered below 10000. For example, 2000 gives 0.2 and then 0.05, 10000 gives 1.0, and 30000
     * gives 3.0, since no upper cap is applied.
     */
    @Override
    public double probabilityOfSend(int condition) {
        double ratio = 1.0;
        if (0 < condition) {
            ratio = condition * 0.0001;
            if (condition < 10000) {
                ratio = ratio / 4;
            }
        }
        return ratio;
    }

    @Override
    public double probabilityOfShow(int condition) {
        return 1.0;
    }


    public BirthdayAnimMsgContent(Parcel source) {

    }

    /**
     * Platform factory that rebuilds instances from a Parcel and allocates typed arrays.
     */
    public static final Parcelable.Creator<BirthdayAnimMsgContent> CREATOR = new Parcelable.Creator<BirthdayAnimMsgContent>() {

        @Override
        public BirthdayAnimMsgContent createFromParcel(Parcel source) {
            return new BirthdayAnimMsgContent(source);

        }

        @Override

        public BirthdayAnimMsgContent[] newArray(int size) {

            return new BirthdayAnimMsgContent[size];

        }
    };

}
