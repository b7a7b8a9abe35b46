/*
 * Turns one JSON object describing an operation slot into a plain data holder, returning null for
 * a null object.
 */
package com.cmcm.homepage.followguide;

import org.json.JSONObject;

public class FollowOperateBo {
    public int dtype;
    public String content;
    public String pic;
    public String desc;

    public static FollowOperateBo parse(JSONObject jsonObject) {
        if (null == jsonObject) {
            return null;
        }

        FollowOperateBo bo = new FollowOperateBo();
        // The opt getters fill absent or mistyped keys with org.json defaults instead of throwing,
        // so partial JSON still yields an object.
        bo.dtype = jsonObject.optInt("dtype");
        bo.content = jsonObject.optString("content");
        bo.pic = jsonObject.optString("pic");
        bo.desc = jsonObject.optString("desc");

        return bo;
    }
}
