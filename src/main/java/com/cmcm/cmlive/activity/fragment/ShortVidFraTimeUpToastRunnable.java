package com.cmcm.cmlive.activity.fragment;

import com.cmcm.cmlive.activity.BaseActivity;
import com.live.royal.R;

/**
 * Shows the time-up toast only if the fragment reports its time limit reached when this runs.
 */
final class ShortVidFraTimeUpToastRunnable implements Runnable {
    final ShortVidFra fragment;

    ShortVidFraTimeUpToastRunnable(ShortVidFra shortVidFra) {
        this.fragment = shortVidFra;
    }

    @Override
    public final void run() {
        if (this.fragment.isTimeUp()) {
            BaseActivity.showToastRes(R.string.time_is_up);
        }
    }
}
