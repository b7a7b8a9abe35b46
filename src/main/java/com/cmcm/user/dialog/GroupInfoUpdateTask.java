/*
 * Applies a created-groups query result to an AnchorDialog's fans-group entry. It acts only on
 * retCode 1 with a non-empty List result. It replaces the dialog's groupList, then, when the first
 * group and the entry layout exist, shows the layout and adds a GroupEntryClickListener if the
 * dialog is interactive. It then loads the first group's icon and sets the entry text from the
 * account nickname or the card's name.
 */
package com.cmcm.user.dialog;

import android.view.View;

import com.cmcm.BloodEyeApplication;
import com.cmcm.letter.view.BO.GroupDetailBo;
import com.live.royal.R;

import java.util.List;

final class GroupInfoUpdateTask implements Runnable {
    final AnchorDialog.CreatedGroupsCallback parent;
    final Object result;
    final int retCode;

    GroupInfoUpdateTask(AnchorDialog.CreatedGroupsCallback dialogClosure, int i, Object obj) {
        this.parent = dialogClosure;
        this.retCode = i;
        this.result = obj;
    }

    @Override
    public final void run() {
        // Any other code, a null or a non-List result leaves the dialog untouched; the instanceof
        // check guards the unchecked cast below.
        if (this.retCode == 1 && this.result != null && (this.result instanceof List)) {
            List<GroupDetailBo> familyList = (List) this.result;
            // An empty list also keeps the old groupList rather than clearing it.
            if (familyList.size() != 0) {
                this.parent.dialog.groupList.clear();
                this.parent.dialog.groupList.addAll(familyList);
                // Only the first group supplies the entry's icon.
                GroupDetailBo bo = (GroupDetailBo) familyList.get(0);
                if (bo != null && this.parent.dialog.famLayout != null) {
                    this.parent.dialog.famLayout.setVisibility(View.VISIBLE);
                    // A non-interactive dialog gets no click listener and the layout is hidden
                    // again, yet the icon and text below are still set.
                    if (this.parent.dialog.isInteractive) {
                        this.parent.dialog.famLayout.setOnClickListener(new GroupEntryClickListener(this));
                    } else {
                        this.parent.dialog.famLayout.setVisibility(View.GONE);
                    }
                    this.parent.dialog.famIconView.displayImage(bo.userInfo.icon, R.drawable.default_group_avatar);
                    // The account query may answer after this one; the card's name stands in.
                    AnchorDialog dialog = this.parent.dialog;
                    String name = dialog.accountInfo != null ? dialog.accountInfo.nickname : dialog.userName;
                    dialog.famEntryView.setText(BloodEyeApplication.getInstance().getString(R.string.temp_groupname, name));
                }
            }
        }
    }
}
