/*
 * Plain holder of one administrator's id, name, avatar, gender text, verification type and level.
 */
package com.cmcm.user.admin.bean;

public class AdminInfo {
    public String userId;
    public String avatarUrl;
    public String name;
    public String gender;
    public int verifiedType;
    public long level;
}
