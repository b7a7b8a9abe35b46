/*
 * Copies a social account record between the stored form DBSnsAcPo and the view-side SnsAccountBO,
 * in either direction. Each method returns null for null input; otherwise it returns a new object
 * holding the same eight fields.
 */
package com.cmcm.user.account.social.presenter.util;

import com.cmcm.user.account.social.model.db.DBSnsAcPo;
import com.cmcm.user.account.social.view.BO.SnsAccountBO;

public class BeanUtil {
    /**
     * DBSnsAcPo to SnsAccountBO
     */
    public static SnsAccountBO convertToBo(DBSnsAcPo po) {
        SnsAccountBO bo = null;

        // Null input gives null output rather than an empty object, so callers must null-check the
        // result.
        if (po == null) {
            return bo;
        }

        bo = new SnsAccountBO();
        bo.snsName = po.getSnsName();
        bo.uid = po.getUid();
        bo.snsUid = po.getSnsUid();
        bo.userName = po.getUserName();
        bo.snsLink = po.getSnsLink();
        bo.snsAccessToken = po.getSnsAccessToken();
        bo.bindStatus = po.getBindStatus();
        bo.isPublic = po.getIsPublic();

        return bo;
    }

    /**
     * SnsAccountBO to DBSnsAcPo
     */
    public static DBSnsAcPo convertToPo(SnsAccountBO bo) {
        DBSnsAcPo po = null;

        if (bo == null) {
            return po;
        }

        po = new DBSnsAcPo();
        po.setSnsName(bo.snsName);
        po.setUid(bo.uid);
        po.setSnsUid(bo.snsUid);
        po.setUserName(bo.userName);
        po.setSnsLink(bo.snsLink);
        po.setSnsAccessToken(bo.snsAccessToken);
        po.setBindStatus(bo.bindStatus);
        po.setIsPublic(bo.isPublic);

        return po;
    }
}
