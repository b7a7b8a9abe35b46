package com.cmcm.user.anchor.level;

import android.view.View;

class AnchorApplyActBackClickListener implements View.OnClickListener {
    final AnchorApplyAct activity;

    AnchorApplyActBackClickListener(AnchorApplyAct activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
