package com.cmcm.user.account.social.view.BO;

/**
 * One bound social account as the views and requests see it. The first eight fields match the
 * columns of DBSnsAcPo; isShow and isRealMobile come only from the server reply.
 */
public class SnsAccountBO {
    public String snsName = "";
    public String uid = "";
    public String snsUid = "";
    public String userName = "";
    public String snsLink = "";
    public String snsAccessToken = "";
    public String bindStatus = "";
    public String isPublic = "";
    public String isShow = "";
    public int isRealMobile;
    public String work = "";
    public String school = "";
    public String interest = "";
    public String avatar = "";

    public SnsAccountBO() {
    }

    public SnsAccountBO(String snsName, String uid, String snsUid, String userName, String snsLink,
                        String snsAccessToken, String bindStatus, String isPublic, String isShow) {
        this.snsName = snsName;
        this.uid = uid;
        this.snsUid = snsUid;
        this.userName = userName;
        this.snsLink = snsLink;
        this.snsAccessToken = snsAccessToken;
        this.bindStatus = bindStatus;
        this.isPublic = isPublic;
        this.isShow = isShow;
    }
}
