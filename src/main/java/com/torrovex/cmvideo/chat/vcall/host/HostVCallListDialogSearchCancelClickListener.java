package com.torrovex.cmvideo.chat.vcall.host;

import android.view.View;

class HostVCallListDialogSearchCancelClickListener implements View.OnClickListener {

    private final HostVCallListDialog dialog;

    HostVCallListDialogSearchCancelClickListener(HostVCallListDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // Closing search restores the header, hides the keyboard and redraws the full list.
        this.dialog.noSearchLayout.setVisibility(0);
        this.dialog.searchLayout.setVisibility(8);
        this.dialog.hideKeyboard();
        this.dialog.refreshUserList();
    }
}
