/*
 * Plain holder for one gift of a commodity, filled by Commodity.fromJson.
 */
package com.torrovex.money.util;

public class CommodityGift {
	public int account = 0;
	public String giftId;
	public String name;
	public String imageUrl;
	public int status;
	public int gold = 0;
}
