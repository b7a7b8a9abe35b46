/*
 * Holds a shop entry for the bulletin (a type, a description, an icon URL and a link) and converts
 * it to and from a JSON string. The presenter stores the output of toJson and rebuilds the entry
 * with fromJson.
 */
package com.torrovex.cmvideo.chat.bulletin;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BulletinShopInfo {
    public String entryDesc; // 入口描述
    private int shopType; // 类型
    private String iconUrl; // 入口icon url
    public String url;

    public BulletinShopInfo() {
    }

    public BulletinShopInfo(int shopType, String entryDesc, String iconUrl, String url) {
        this.shopType = shopType;
        this.entryDesc = entryDesc;
        this.iconUrl = iconUrl;
        this.url = url;
    }

    /**
     * org.json drops a key whose value is null, so null fields are simply absent and read back as
     * empty strings. It returns an empty string if building fails.
     */
    public final String toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("shopOrH5", shopType);
            object.put("shopEntryDesc", entryDesc);
            object.put("shopIcon", iconUrl);
            object.put("url", url);
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
        return object.toString();
    }

    /**
     * An empty or null input returns a default object with type 0 and null strings. Malformed JSON
     * also leaves those defaults because the parse fails first.
     */
    public static BulletinShopInfo fromJson(String lineString) {

        BulletinShopInfo shopInfo = new BulletinShopInfo(); // 若无特定字段，则设置为默认值
        if (TextUtils.isEmpty(lineString))
            return shopInfo;
        JSONObject resultObj = null;
        try {
            resultObj = new JSONObject(lineString);
            // Missing keys give 0 for the type and empty strings for the text fields.
            int shopType = resultObj.optInt("shopOrH5");
            String entryDesc = resultObj.optString("shopEntryDesc");
            String iconUrl = resultObj.optString("shopIcon");
            String url = resultObj.optString("url");
            shopInfo.shopType = shopType;
            shopInfo.entryDesc = entryDesc;
            shopInfo.iconUrl = iconUrl;
            shopInfo.url = url;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return shopInfo;
    }
}
