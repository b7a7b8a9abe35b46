package com.cmcm.user.anchor.level;

import android.view.View;

class AnchorApplyAct$1 implements View.OnClickListener {
    final AnchorApplyAct activity;

    AnchorApplyAct$1(AnchorApplyAct activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
