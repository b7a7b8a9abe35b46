/*
 * Holds one fan's avatar, name, closeValue, follow flag and uid. toString prints every field in a
 * fixed order.
 */
package com.cmcm.user.fansgroup.model;

public class FansInfo {
    public String avatar;
    public String name;
    public int closeValue;
    public boolean isFollow;
    public String uid;

    @Override
    public String toString() {
        return "FansInfo(avatar=" + avatar + ", " +
                "name=" + name + ", " +
                "closeValue=" + closeValue + ", " +
                "isFollow=" + isFollow + ", " +
                "uid=" + uid + ")";
    }
}
