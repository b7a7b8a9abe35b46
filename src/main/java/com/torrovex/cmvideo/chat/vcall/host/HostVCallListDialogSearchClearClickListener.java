/*
 * Empties the search field when the clear control is tapped; it leaves the search layout open and
 * does not refresh the list itself.
 */
package com.torrovex.cmvideo.chat.vcall.host;

import android.view.View;

class HostVCallListDialogSearchClearClickListener implements View.OnClickListener {

    private final HostVCallListDialog dialog;

    HostVCallListDialogSearchClearClickListener(HostVCallListDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        this.dialog.searchEdit.setText("");
    }
}
