/*
 * Groups a list of Facebook friend entries with current and next cursor strings.
 */
package com.cmcm.user.recommend.presenter.BO;

import java.util.List;

/**
 * FB的包装类
 */

public class RecFbFriendData {
    //游标
    public String cursor = "";
    public String nextCursor = "";
    public List<RecFbFriendBO> friends = null;
}
