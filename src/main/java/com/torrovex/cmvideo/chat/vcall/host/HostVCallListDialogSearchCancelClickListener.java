/*
 * Closes the search bar: brings back the normal header, hides the search layout and the keyboard,
 * and only then calls refreshUserList.
 */
package com.torrovex.cmvideo.chat.vcall.host;

import android.view.View;

class HostVCallListDialogSearchCancelClickListener implements View.OnClickListener {

    private final HostVCallListDialog dialog;

    HostVCallListDialogSearchCancelClickListener(HostVCallListDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        this.dialog.noSearchLayout.setVisibility(View.VISIBLE);
        this.dialog.searchLayout.setVisibility(View.GONE);
        this.dialog.hideKeyboard();
        this.dialog.refreshUserList();
    }
}
