/*
 * Holds one blocked-user entry built from a JSON object by fromJson. Two entries are equal when
 * their userId matches, whatever their other fields hold. fromJson returns null for a null object,
 * and a missing key becomes an empty string rather than an error.
 */
package com.cmcm.letter.view.BO;

import org.json.JSONObject;

public class BlackUserInfo {
    // uid
    public String userId;
    //头像链接
    public String faceUrl;
    // 昵称
    public String nickname;
    private String gagContent = "";
    public String blackDesc;
    //拉黑时间
    public String gagTime;
    // 操作人
    public String gagName;
    // 操作人 ID
    public String gagUid;

    public static BlackUserInfo fromJson(JSONObject jo) {
        if (jo == null) {
            return null;
        }
        try {
            BlackUserInfo bui = new BlackUserInfo();
            bui.userId = jo.optString("uid");
            bui.faceUrl = jo.optString("face");
            bui.nickname = jo.optString("nickname");
            bui.gagContent = jo.optString("c");
            bui.gagTime = jo.optString("gagtime");
            bui.gagName = jo.optString("gagname");
            bui.gagUid = jo.optString("gaguid");
            return bui;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof BlackUserInfo)) {
            return false;
        }
        BlackUserInfo bO = (BlackUserInfo) o;
        // Matching on uid alone lets list lookups such as contains or remove find an entry from
        // any object carrying the same uid.
        return bO.userId.equals(userId);
    }

}
