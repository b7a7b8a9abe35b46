package com.cmcm.letter.view.adapter;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.util.ToastUtils;
import com.cmcm.BloodEyeApplication;
import com.cmcm.letter.data.DataController;
import com.cmcm.letter.data.UserInfo;
import com.cmcm.letter.view.ui.FamilyPrivilegeConfig;
import com.live.royal.R;

import java.util.ArrayList;

/**
 * Result of changing a member's admin role; role 1 means made admin, any other value means admin
 * removed.
 */
final class GroupMemberListAdapterClosure8 implements AsyncActionCallback {
    final GroupMemberListAdapter adapter;
    final int role;
    final UserInfo userInfo;

    GroupMemberListAdapterClosure8(GroupMemberListAdapter groupMemberListAdapter, int i, UserInfo userInfo) {
        this.adapter = groupMemberListAdapter;
        this.role = i;
        this.userInfo = userInfo;
    }

    @Override
    public final void onResult(int errorCode, Object data) {
        // Local role, cache and list change only after code 1, so a failed call leaves the member
        // as it was.
        if (errorCode == 1) {
            this.adapter.handler.post(new Runnable() {
                @Override
                public final void run() {
                    if (GroupMemberListAdapterClosure8.this.role == 1) {
                        GroupMemberListAdapterClosure8.this.userInfo.role = 1;
                        ToastUtils.showResId(GroupMemberListAdapterClosure8.this.adapter.context, R.string.admin_added, 1);
                    } else {
                        GroupMemberListAdapterClosure8.this.userInfo.role = 2;
                        ToastUtils.showResId(GroupMemberListAdapterClosure8.this.adapter.context, R.string.admin_remove, 1);
                    }
                    // The cache save takes a list, so the single member is wrapped in one.
                    ArrayList arrayList = new ArrayList();
                    arrayList.add(GroupMemberListAdapterClosure8.this.userInfo);
                    DataController.getInstance().updateUserInfos(arrayList, true);
                    // Regroup before notifying so the member moves to the section of its new role.
                    GroupMemberListAdapterClosure8.this.adapter.regroupByRole();
                    GroupMemberListAdapterClosure8.this.adapter.notifyDataSetChanged();
                }
            });
        } else if (errorCode == 8) {
            // Admin limit of the family level reached
            this.adapter.handler.post(new Runnable() {
                @Override
                public final void run() {
                    // The limit is looked up from the group's level and placed into the message as
                    // text.
                    String msg = BloodEyeApplication.getInstance().getString(R.string.family_admin_limit, new Object[]{"" + FamilyPrivilegeConfig.getLevelValue(GroupMemberListAdapterClosure8.this.adapter.groupDetail.level)});
                    ToastUtils.show(GroupMemberListAdapterClosure8.this.adapter.context, msg, 1);
                }
            });
        } else {
            // Any code besides 1 and 8 is shown as a network problem.
            this.adapter.handler.post(new Runnable() {
                @Override
                public final void run() {
                    ToastUtils.showResId(GroupMemberListAdapterClosure8.this.adapter.context, R.string.network_unstable, 1);
                }
            });
        }
    }
}
