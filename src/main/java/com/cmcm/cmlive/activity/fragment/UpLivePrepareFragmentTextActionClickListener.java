package com.cmcm.cmlive.activity.fragment;

import android.support.v4.app.FragmentActivity;
import android.text.SpannableStringBuilder;
import android.view.View;

import com.cmcm.livesdk.CalvaTraClient;

/**
 * Passes the held text to the live interface as action 2.
 */
class UpLivePrepareFragmentTextActionClickListener implements View.OnClickListener {
    final UpLivePrepareFragment fragment;
    final SpannableStringBuilder text;

    UpLivePrepareFragmentTextActionClickListener(UpLivePrepareFragment fragment, SpannableStringBuilder spannableStringBuilder) {
        this.fragment = fragment;
        this.text = spannableStringBuilder;
    }

    @Override
    public void onClick(View v) {
        FragmentActivity activity = this.fragment.getActivity();
        // Does nothing if the fragment is no longer attached to an activity.
        if (activity != null) {
            CalvaTraClient.getInstance().liveInterface.handleAction(activity, 2, this.text.toString());
        }
    }
}
