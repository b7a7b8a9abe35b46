package com.cmcm.letter.view.activity;

import com.cmcm.cms_cloud_config.CloudConfigExtra;
import com.cmcm.letter.data.UserInfo;
import com.cmcm.letter.view.adapter.InviteUserListAdapter;

/**
 * Toggles a user in the shared selection, which finish hands back to the caller.
 */
final class GroupFindFriendActivity$3 implements InviteUserListAdapter.OnMemberDataChangeListener {
    final GroupFindFriendActivity activity;

    GroupFindFriendActivity$3(GroupFindFriendActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onMemberSelected(UserInfo userInfo) {
        UserInfo select = userInfo;
        // contains and remove rely on UserInfo equality, so a toggle only removes an entry equal
        // to the one passed in.
        if (activity.selectedUsers.contains(select)) {
            activity.selectedUsers.remove(select);
        } else {
            Integer.valueOf(2);
            // The cap comes from cloud config and defaults to 100; at or above it the user is not
            // added.
            int nLimit = CloudConfigExtra.getInt("fam_config", "invite_mbr_num", 100);
            if (activity.selectedUsers.size() >= nLimit) {
                // The limit toast goes through the main handler so it is shown on the UI thread.
                activity.mainHandler.post(new GroupFindFriendActivity$7(activity, nLimit));
            } else {
                activity.selectedUsers.add(select);
            }
        }
    }

}
