/*
 * Opens the contact screen when its view is clicked: it first reports function code 1401 through
 * PostALGDataUtil, then starts MsgContactActivity with the owning fragment's activity.
 */
package com.cmcm.letter.view.fragment;

import android.view.View;

import com.cm.util.PostALGDataUtil;
import com.cmcm.letter.view.activity.MsgContactActivity;

class MsgContactClickListener implements View.OnClickListener {
    final MsgFragment fragment;

    MsgContactClickListener(final MsgFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View view) {
        PostALGDataUtil.postFunctionActive(1401);
        MsgContactActivity.start(this.fragment.activity);
    }
}
