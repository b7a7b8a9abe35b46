package com.cmcm.game.turnplate;

import android.view.View;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.runtime.ApplicationDelegate;
import com.cm.common.util.ToastUtils;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.livesdk.R;

/**
 * Callback that retries the share click once fresh video data arrives.
 */
public final class PlateShareFragmentVideoInfoRetryCallback implements AsyncActionCallback {
    final PlateShareFragment fragment;
    final View view;

    public PlateShareFragmentVideoInfoRetryCallback(PlateShareFragment sharefragment, View view1) {
        fragment = sharefragment;
        view = view1;
    }

    @Override
    public final void onResult(final int retCode, final Object data)
    {
        // The result is handled on the fragment's handler, so view and field updates run on its
        // thread.
        this.fragment.mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                // Only code 1 with a VideoDataInfo payload counts as success; anything else hides
                // loading and shows a toast.
                if ((retCode == 1) && (data != null) && ((data instanceof VideoDataInfo)))
                {
                    fragment.videoInfo4 = ((VideoDataInfo)data);
                    // Replays the original click now that videoInfo4 holds the new data; the
                    // click time is cleared first so the debounce does not drop the replay.
                    fragment.lastClickTime = 0;
                    fragment.onClick(view);
                    return;
                }
                fragment.showCallBack.onShowChanged(false);
                ToastUtils.showResId(ApplicationDelegate.getContext(), R.string.data_null_tip, 0);
            }
        });
    }
}
