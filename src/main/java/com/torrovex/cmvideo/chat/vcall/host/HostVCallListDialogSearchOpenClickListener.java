/*
 * Opens the search bar by swapping the two layouts, giving the search field focus and then showing
 * the keyboard.
 */
package com.torrovex.cmvideo.chat.vcall.host;

import android.view.View;

class HostVCallListDialogSearchOpenClickListener implements View.OnClickListener {

    private final HostVCallListDialog dialog;

    HostVCallListDialogSearchOpenClickListener(HostVCallListDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        this.dialog.noSearchLayout.setVisibility(View.GONE);
        this.dialog.searchLayout.setVisibility(View.VISIBLE);
        // The field is made focusable first because requestFocus does nothing on a view that
        // cannot take focus, and the keyboard is shown only once focus is set.
        this.dialog.searchEdit.setFocusable(true);
        this.dialog.searchEdit.setFocusableInTouchMode(true);
        this.dialog.searchEdit.requestFocus();
        HostVCallListDialog.showSearchKeyboard(this.dialog);
    }
}
