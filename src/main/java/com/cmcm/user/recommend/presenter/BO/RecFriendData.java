package com.cmcm.user.recommend.presenter.BO;

import java.util.List;

/**
 * One page of recommended friends: whether more follow ("1"), the totals, the friends, and the
 * page, time and id of the list for the next request.
 */
public class RecFriendData {
    public String more;
    public String total;
    public String contactsTotal;
    public String fbTotal;
    public List<RecFriendBO> friends;
    public String page;
    public String listTime;
    public String listId;
}
