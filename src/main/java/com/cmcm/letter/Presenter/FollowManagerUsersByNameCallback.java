package com.cmcm.letter.Presenter;

import com.cmcm.letter.data.DataController;
import com.cmcm.letter.data.UserInfo;

import java.util.ArrayList;

/**
 * Db callback for a lookup by name; it passes the users to the callback with code 3. manager is
 * held but never read here.
 */
public final class FollowManagerUsersByNameCallback extends DataController.DataControllCb {
    final FollowManager manager;
    final FollowManager.QueryFollowCallBack callback;

    public FollowManagerUsersByNameCallback(FollowManager manager, FollowManager.QueryFollowCallBack callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public final void onUsersByName(String name, ArrayList<UserInfo> users) {
        super.onUsersByName(name, users);
        this.callback.onFollowResult(3, users);
    }
}
