/*
 * First-recharge offer data; FirstRechargeDialog reads amount, gifts and the three tip texts.
 */
package com.cmcm.homepage.bo;

import java.util.List;

public class FirstRechargeBo {
    public String amount;
    public int rewardCount;
    public List<FirstRechargeGiftBo> gifts;

    public String tip1;
    public String tip2;
    public String tip3;

}
