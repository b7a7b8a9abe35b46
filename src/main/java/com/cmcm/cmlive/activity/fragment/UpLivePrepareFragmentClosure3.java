package com.cmcm.cmlive.activity.fragment;

import android.view.View;

class UpLivePrepareFragmentClosure3 implements View.OnClickListener {
    final UpLivePrepareFragment fragment;

    UpLivePrepareFragmentClosure3(UpLivePrepareFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        this.fragment.reportEvent(105);
        this.fragment.animateOutPanel();
    }
}
