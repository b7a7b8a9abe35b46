package com.cmcm.cmlive.activity;

import android.view.SurfaceHolder;

import com.cmcm.util.PermissionUtil;

final class UpLiveActivityPreviewSurfaceCallback implements SurfaceHolder.Callback {
    final UpLiveActivity activity;

    UpLiveActivityPreviewSurfaceCallback(UpLiveActivity this$0) {
        this.activity = this$0;
    }

    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
        // Removes itself on first creation, so the stage is marked 1 only once per registration.
        this.activity.markStage(1);
        this.activity.previewSurface.getHolder().removeCallback(this);
        // With the live permissions granted the preview starts now; otherwise the permission result starts it.
        if (PermissionUtil.hasPermissions(PermissionUtil.LIVE_PERMISSIONS)) {
            this.activity.switchToPrepareMode();
        }
    }

    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
    }
}
