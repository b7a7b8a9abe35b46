package com.cmcm.cmlive.activity.fragment;

import android.view.View;

class UpLivePrepareFragmentPanelOutClickListener implements View.OnClickListener {
    final UpLivePrepareFragment fragment;

    UpLivePrepareFragmentPanelOutClickListener(UpLivePrepareFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        this.fragment.reportEvent(105);
        this.fragment.animateOutPanel();
    }
}
