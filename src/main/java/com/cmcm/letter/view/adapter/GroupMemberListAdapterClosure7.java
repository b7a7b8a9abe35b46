package com.cmcm.letter.view.adapter;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.util.ToastUtils;
import com.cmcm.letter.data.DataController;
import com.cmcm.letter.data.UserInfo;
import com.live.royal.R;

/**
 * Result of removing one member from the group; both outcomes are handled on the adapter's handler
 * thread.
 */
final class GroupMemberListAdapterClosure7 implements AsyncActionCallback {
    final GroupMemberListAdapter adapter;
    final UserInfo userInfo;

    GroupMemberListAdapterClosure7(GroupMemberListAdapter groupMemberListAdapter, UserInfo userInfo) {
        this.adapter = groupMemberListAdapter;
        this.userInfo = userInfo;
    }

    @Override
    public final void onResult(int errorCode, Object data) {
        // Only code 1 counts as success; every other code shows the same network message.
        if (errorCode == 1) {
            this.adapter.handler.post(new Runnable() {
                @Override
                public final void run() {
                    ToastUtils.showResId(GroupMemberListAdapterClosure7.this.adapter.context, R.string.member_removed, 1);
                    // Removal from the list relies on equality of a freshly built entry with kind
                    // 2 and this member.
                    GroupMemberListAdapterClosure7.this.adapter.items.remove(new GroupMemberListAdapter.MemeberListData(2, GroupMemberListAdapterClosure7.this.userInfo));
                    DataController.getInstance().updateGroupParam(GroupMemberListAdapterClosure7.this.adapter.groupDetail.userInfo.userId, GroupMemberListAdapterClosure7.this.userInfo.userId);
                    // The count is lowered by hand and is not checked against zero or the size of
                    // members.
                    GroupMemberListAdapterClosure7.this.adapter.groupDetail.memberCount = GroupMemberListAdapterClosure7.this.adapter.groupDetail.memberCount - 1;
                    GroupMemberListAdapterClosure7.this.adapter.groupDetail.members.remove(GroupMemberListAdapterClosure7.this.userInfo);
                    // Regrouping comes before the refresh so the view draws the new sections.
                    GroupMemberListAdapterClosure7.this.adapter.regroupByRole();
                    GroupMemberListAdapterClosure7.this.adapter.notifyDataSetChanged();
                }
            });
        } else {
            this.adapter.handler.post(new Runnable() {
                @Override
                public final void run() {
                    ToastUtils.showResId(GroupMemberListAdapterClosure7.this.adapter.context, R.string.network_unstable, 1);
                }
            });
        }
    }
}
