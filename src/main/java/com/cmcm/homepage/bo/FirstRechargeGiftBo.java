/*
 * One offered gift; the dialog shows count, or durationSeconds as days when count is -1.
 */
package com.cmcm.homepage.bo;

public class FirstRechargeGiftBo {
    public String imageUrl;
    public int count;
    public long durationSeconds;
}
