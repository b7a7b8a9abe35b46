package com.torrovex.cmvideo.chat.activity;

import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.torrovex.cmvideo.chat.util.CaptureShare;

final class ChatFraCommonScreenshotListener implements CaptureShare.ScreenShotListener {

    final ChatFraCommon common;

    /**
     * Shares only when a screenshot was requested and the fragment check allows it; the flag is
     * then cleared so a later screenshot is not shared again.
     */
    @Override
    public final void onScreenshot(String fl) {
        if (common.screenshotPending && !ChatFraCommon.isPlayerScrollLocked(common)) {
            ChatFraCommon.createCaptureShareDialog(common);
            common.screenshotShareHelper.shareScreenshot(fl);
            common.screenshotPending = false;
            BaseTracer tracer = new BaseTracerImpl("kewl_share_screenshot");
            // Reported with kid 2 for a screenshot share.
            tracer.set("kid", 2);
            tracer.report();
        }
    }

    ChatFraCommonScreenshotListener(ChatFraCommon common) {
        this.common = common;
    }
}
