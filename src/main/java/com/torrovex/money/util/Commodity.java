/*
 * Parses one purchasable item from JSON. fromJson returns null if product_id, money, gold or
 * moneydesc is missing, because getString throws for those keys. If contain_free or f is absent,
 * that field becomes an empty string. A missing infos object leaves info null.
 */
package com.torrovex.money.util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Commodity {
	public String productId;
	public String money;
	public String gold;
	public String containFree;
	public String moneyDesc;
	public String remark;
	public CommodityInfo info;

	public ArrayList<CommodityGift> gifts; //nullable

	public static Commodity fromJson(JSONObject json) {
		Commodity c = new Commodity();
		try {
			c.productId = json.getString("product_id");
			c.money = json.getString("money");
			c.gold = json.getString("gold");
			c.containFree = json.optString("contain_free");
			c.moneyDesc = json.getString("moneydesc");
			c.remark = json.optString("f");
			c.info = CommodityInfo.fromJson(json.optJSONObject("infos"));

			//Gifts
			final JSONArray gifts = json.optJSONArray("gift");
			ArrayList<CommodityGift> list = new ArrayList<CommodityGift>();
			// gifts stays null when the array is absent or empty. Otherwise it becomes a list,
			// which is empty if no entry was an object.
			if (gifts != null && gifts.length() > 0) {
				CommodityGift item;
				JSONObject gift;
				for (int i = 0; i < gifts.length(); i++) {
					item = null;
					gift = gifts.optJSONObject(i);
					// Entries that are not JSON objects are skipped, so the list can be shorter
					// than the array.
					if (gift != null) {
						item = new CommodityGift();
						item.account = gift.optInt("account");
						item.giftId = gift.optString("id");
						item.name = gift.optString("name");
						item.imageUrl = gift.optString("img");
						item.status = gift.optInt("status");
						item.gold = gift.optInt("gold");
					}
					if (item != null) {
						list.add(item);
					}
				}
				c.gifts = list;
			}

		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return c;
	}


	public static class CommodityInfo {
		public String tagUrl;
		public String tagText;

		public static CommodityInfo fromJson(JSONObject json) {
			// A missing infos object gives null, not an object with empty strings.
			if (json == null) return null;
			CommodityInfo info = new CommodityInfo();
			info.tagUrl = json.optString("tag_url");
			info.tagText = json.optString("tag_txt");
			return info;
		}

	}
	
}
