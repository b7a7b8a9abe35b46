/*
 * Holds a list of accounts with a total count and an offset starting at zero.
 */
package com.cmcm.user.recommend.presenter.BO;

import com.cmcm.user.account.AccountInfo;

import java.util.ArrayList;
import java.util.List;

public class FollowBubbleBo {
    public List<AccountInfo> accounts;
    public int total;

    public int offset = 0;

    public FollowBubbleBo() {
        this.accounts = new ArrayList<>();
    }
}
