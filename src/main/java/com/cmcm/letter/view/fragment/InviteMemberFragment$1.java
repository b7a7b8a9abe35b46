package com.cmcm.letter.view.fragment;

import com.cmcm.letter.data.UserInfo;
import com.cmcm.letter.view.adapter.InviteUserListAdapter;

/**
 * Passes a member toggled in the list to the host activity; activity is set only when followType
 * was present.
 */
final class InviteMemberFragment$1 implements InviteUserListAdapter.OnMemberDataChangeListener {
    final InviteMemberFragment fragment;

    InviteMemberFragment$1(InviteMemberFragment inviteMemberFragment) {
        this.fragment = inviteMemberFragment;
    }

    @Override
    public final void onMemberSelected(UserInfo userInfo) {
        this.fragment.activity.toggleMember(userInfo);
    }
}
