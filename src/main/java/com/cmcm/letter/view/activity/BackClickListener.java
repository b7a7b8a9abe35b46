/*
 * Closes the owning MsgContactActivity when its title's left area is tapped.
 */
package com.cmcm.letter.view.activity;

import android.view.View;

class BackClickListener implements View.OnClickListener {

    final MsgContactActivity activity;

    BackClickListener(MsgContactActivity owner) {
        this.activity = owner;
    }

    public void onClick(View v) {
        this.activity.finish();
    }
}
