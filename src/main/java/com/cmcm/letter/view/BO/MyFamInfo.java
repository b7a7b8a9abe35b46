/*
 * Plain holder pairing a group's details with the user's status, join time, a visibility flag, a
 * member list and an untyped extra value; it has no logic.
 */
package com.cmcm.letter.view.BO;

import com.cmcm.letter.data.UserInfo;

import java.util.List;

public class MyFamInfo {
    public GroupDetailBo group;
    public int status;
    public Object extra;
    public long joinTime;
    public boolean visible = true;
    public List<UserInfo> members;
}
