/*
 * Click listener that finishes the PK video list activity it was built with, used as that screen's
 * back button.
 */
package com.cmcm.game.pkgame.ui;

import android.view.View;

class PKVideoListBackListener implements View.OnClickListener {
    final PKVideoListActivity activity;

    PKVideoListBackListener(PKVideoListActivity parent) {
        this.activity = parent;
    }

    @Override
    public void onClick(View v) {
        activity.finish();

    }
}
