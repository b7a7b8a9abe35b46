/*
 * Holds one social account row as eight string fields, built either empty or from all eight values
 * given in table column order.
 */
package com.cmcm.user.account.social.model.db;

import com.torrovex.db.DBKeep;

public class DBSnsAcPo extends DBKeep {
    /**
     * This is the primary key of the SNS_ACCOUNT row and is written to the SNS_TYPE column. It
     * must be non-null for the row to be stored.
     */
    private String snsName;
    private String uid;
    private String snsUid;
    /**
     * DBSnsAcDao writes this value to the SNS_NAME column.
     */
    private String userName;
    private String snsLink;
    private String snsAccessToken;
    private String bindStatus;
    /**
     * Kept as a string. Rows upgraded by DBSnsAcDao.addIsPublicCol start with '1'.
     */
    private String isPublic;

    public DBSnsAcPo() {
    }

    /**
     * DBSnsAcDao.readEntity passes column values in exactly this parameter order, so reordering
     * the parameters would misplace every value read from the database.
     */
    public DBSnsAcPo(String snsName, String uid, String snsUid, String userName, String snsLink,String snsAccessToken, String bindStatus,String isPublic) {
        this.snsName = snsName;
        this.uid = uid;
        this.snsUid = snsUid;
        this.userName = userName;
        this.snsLink = snsLink;
        this.snsAccessToken = snsAccessToken;
        this.bindStatus = bindStatus;
        this.isPublic = isPublic;
    }

    public String getSnsName() {
        return snsName;
    }

    public void setSnsName(String snsName) {
        this.snsName = snsName;
    }

    public String getSnsLink() {
        return snsLink;
    }

    public void setSnsLink(String snsLink) {
        this.snsLink = snsLink;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getSnsUid() {
        return snsUid;
    }

    public void setSnsUid(String snsUid) {
        this.snsUid = snsUid;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getBindStatus() {
        return bindStatus;
    }

    public void setBindStatus(String bindStatus) {
        this.bindStatus = bindStatus;
    }
    public String getSnsAccessToken() {
        return snsAccessToken;
    }

    public void setSnsAccessToken(String snsAccessToken) {
        this.snsAccessToken = snsAccessToken;
    }

    public String getIsPublic() {
        return isPublic;
    }

    public void setIsPublic(String isPublic) {
        this.isPublic = isPublic;
    }
}
