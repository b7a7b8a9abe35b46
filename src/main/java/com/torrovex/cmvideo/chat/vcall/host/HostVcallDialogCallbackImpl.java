/*
 * Implements the panel callback on top of HostVCallListDialog. Each list operation edits the
 * dialog's hostUsers directly and then posts a refresh task to the dialog's handler, so the redraw
 * runs after the edit on the handler's thread. Every method does nothing, or returns false, when
 * the dialog is null, and the list operations also require normalUsers, hostUsers and mergedUsers
 * to be non-null.
 */
package com.torrovex.cmvideo.chat.vcall.host;

import java.util.Iterator;

public class HostVcallDialogCallbackImpl
        implements HostVcallDialogCallback {

    private HostVCallListDialog dialog;

    public HostVcallDialogCallbackImpl(HostVCallListDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final boolean isPanelShowing() {
        // Returns false when there is no dialog or no inner vcallDialog, rather than failing.
        if ((this.dialog != null) && (this.dialog.vcallDialog != null)) {
            return this.dialog.vcallDialog.isShowing();
        }
        return false;
    }

    @Override
    public final void setPanelVisible(boolean shown) {
        if (this.dialog != null) {
            this.dialog.setDialogShown(shown);
        }
    }

    @Override
    public final void refreshList() {
        if (this.dialog != null) {
            // refreshList only clears the switching flag that an accepted apply click sets; it
            // leaves the user lists alone.
            this.dialog.setSwitching(false);
        }
    }

    @Override
    public final boolean addUser(VCallUser user) {
        if (this.dialog != null && this.dialog.normalUsers
                != null && this.dialog.hostUsers != null &&
                this.dialog.mergedUsers != null) {
            StringBuilder builder = new StringBuilder();
            builder = builder.append("adddata: ").append(user.nickname);
            builder = builder.append(" id: ").append(user.uid);
            builder = builder.append(" head: ").append(user.face);
            // The passed user is tagged with type 3 before the duplicate check, so when an equal
            // entry already exists, that entry keeps its own type.
            user.type = 3;
            boolean added;
            // Duplicates are decided by VCallUser.equals; a duplicate is not added, false is
            // returned, but the refresh is still posted.
            if (!this.dialog.hostUsers.contains(user)) {
                this.dialog.hostUsers.add(user);
                added = true;
            } else {
                added = false;
            }

            this.dialog.handler.post(new AddUserRefreshTask
                    (this.dialog));
            return added;
        } else {
            return false;
        }
    }

    /**
     * @param vCallUser 指的是被移除的主播用户实例
     * @return 是否移除成功
     */
    @Override
    public final boolean removeUser(VCallUser vCallUser) {
        // 为空判断
        if ((this.dialog != null)) {
            if (vCallUser == null) {
                return false;
            }
            // All three lists must exist even though only hostUsers is edited here.
            if ((this.dialog.normalUsers != null)
                    && (this.dialog.hostUsers != null)
                    && (this.dialog.mergedUsers != null)) {
            } else {
                return false;
            }
        } else {
            return false;
        }
        boolean flag = false;
        Iterator<VCallUser> iterator = this.dialog.hostUsers.iterator();

        while (iterator.hasNext()) {
            VCallUser current = iterator.next();
            // Matches on uid ignoring case and removes every match, not just the first; e.g.
            // removing "ab" drops both an "AB" and an "ab" entry.
            if (current.uid.equalsIgnoreCase(vCallUser.uid)) {
                // Removing through the iterator lets the loop keep walking the list without a
                // ConcurrentModificationException.
                iterator.remove();
                flag = true;
            }
        }

        // The refresh is posted whether or not anything was removed; the return value tells the
        // caller if at least one entry went.
        this.dialog.handler.post(new RemoveUserRefreshTask
                (this.dialog));
        return flag;
    }

    @Override
    public final void clearUsers() {
        if ((this.dialog != null) && (this.dialog.normalUsers != null) &&
                (this.dialog.hostUsers != null) && (this.dialog.mergedUsers != null)) {
            // Only hostUsers is cleared; normalUsers and mergedUsers keep their contents.
            this.dialog.hostUsers.clear();
            this.dialog.handler.post(new ClearUsersRefreshTask
                    (this.dialog));
        }
    }
}
