package com.cmcm.cmlive.activity.fragment;

import android.view.MotionEvent;
import android.view.View;

import com.cm.common.util.ToastUtils;
import com.cmcm.util.PermissionUtil;
import com.live.royal.R;

/**
 * Blocks recording until camera and microphone are granted; the touch is always consumed, so no
 * other listener sees it.
 */
final class ShortVidFraRecordTouchListener implements View.OnTouchListener {
    final ShortVidFra fragment;

    ShortVidFraRecordTouchListener(ShortVidFra shortVidFra) {
        this.fragment = shortVidFra;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        if (PermissionUtil.hasAnyPermissionMissing(PermissionUtil.cameraMicrophonePermissions)) {
            ToastUtils.show(this.fragment.getActivity(),
                    this.fragment.getResources().getString(R.string.permission_denied_desc,
                            new Object[] { PermissionUtil.getPermissionLabels(PermissionUtil.cameraMicrophonePermissions) }),
                    0);
            // Consuming the event here means no press is tracked while permissions are missing.
            return true;
        }
        switch (motionEvent.getAction()) {
            // ACTION_DOWN: the tick is delayed 75 ms, so a release within that time removes it
            // before it runs.
            case 0:
                this.fragment.handler.postDelayed(this.fragment.recordTickRunnable, 75);
                this.fragment.zoomStartTime = System.currentTimeMillis();
                this.fragment.traceRecord(9);
                break;
            // ACTION_UP and ACTION_CANCEL are handled alike so a cancelled gesture also stops the
            // pending tick.
            case 1:
            case 3:
                this.fragment.handler.removeCallbacks(this.fragment.recordTickRunnable);
                if (this.fragment.recordingActive) {
                    if (!this.fragment.lockedRecording) {
                        this.fragment.isSpecialDevice();
                        break;
                    }
                    ShortVidFra.showLongPressTip(this.fragment);
                    break;
                }
                ShortVidFra.showLongPressTip(this.fragment);
                break;
        }
        return true;
    }
}
