/*
 * Parses a purchasable group-icon catalogue from JSON into Icon entries, each with an id, an image
 * URL, a price string and a flag. fromJson never returns null; on failure it returns an object
 * with an empty list.
 */
package com.cmcm.letter.view.BO;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupIconList {

    public ArrayList<Icon> icons = new ArrayList<>();

    /**
     * fromJson never sets flag, so it stays 0; price stays "0" only on icons built outside
     * fromJson.
     */
    public static class Icon {
        // 图标id
        public int iconId;
        // 图标url
        public String iconUrl = "";
        // 图标价格
        public String price = "0";
        // 标志
        public int flag = 0;
    }


    /**
     * If "list" is missing, icons is left empty.
     * A bad entry stops parsing, and icons then keeps its empty default.
     */
    public static GroupIconList fromJson(JSONObject jsonObject) {
        GroupIconList list = new GroupIconList();
        try {
            ArrayList<Icon> icons = new ArrayList<>();
            JSONArray imgJsonList = jsonObject.optJSONArray("list");
            // getInt and getString throw for any missing or mistyped key. Entries collect in a
            // local list that is assigned only after the loop, so with three entries where the
            // third lacks "icon_id", the result has zero icons. A null jsonObject throws
            // NullPointerException, which the JSONException catch does not handle.
            for (int i = 0; imgJsonList != null && i < imgJsonList.length(); i++) {
                Icon icon = new Icon();
                icon.iconId = imgJsonList.getJSONObject(i).getInt("icon_id");
                icon.iconUrl = imgJsonList.getJSONObject(i).getString("icon");
                icon.price = imgJsonList.getJSONObject(i).getString("price");
                icons.add(icon);
            }
            list.icons = icons;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

}
