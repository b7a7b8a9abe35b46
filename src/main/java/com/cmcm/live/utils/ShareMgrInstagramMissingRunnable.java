/*
 * Runnable that shows a short toast saying Instagram is not installed, using the fragment's
 * activity as context. It then resets the ShareMgr share state, so the toast always comes before
 * the reset.
 */
package com.cmcm.live.utils;

import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.cm.common.util.ToastUtils;
import com.cmcm.livesdk.R;

final class ShareMgrInstagramMissingRunnable implements Runnable {
    final ShareMgr shareMgr;
    final Fragment fragment;

    ShareMgrInstagramMissingRunnable(ShareMgr shareMgr1, Fragment fragment1) {
        shareMgr = shareMgr1;
        fragment = fragment1;
    }

    @Override
    public final void run() {
        ToastUtils.showResId(fragment.getActivity(),
                R.string.share_error_instagram_not_install, Toast.LENGTH_SHORT);
        shareMgr.resetShareState();
    }
}
