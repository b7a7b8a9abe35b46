package com.cmcm.letter.view.BO;

/**
 * Group-purchase quota values, with no logic of their own.
 */
public class GrpBuyQuotaBO {

    // 免费数量
    public int freeQuota;
    // 已使用数量
    public int usedQuota;
    // 已购数量
    public int buyCount;

    // 最大数量
    public int maxQuota;
    // 每人上限
    public int limitPerUser;
    // 备注
    public String remark = "";
}
