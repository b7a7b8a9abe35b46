package com.torrovex.cmvideo.chat.activity;

import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.torrovex.cmvideo.chat.util.CaptureShare;

final class ChatFraUpliveScreenshotListener implements CaptureShare.ScreenShotListener {
    final ChatFraUplive outer;

    ChatFraUpliveScreenshotListener(ChatFraUplive fragment) {
        outer = fragment;
    }

    @Override
    public final void onScreenshot(String path) {
        // The flag limits sharing to screenshots this fragment asked for; clearing it after
        // sharing means a later capture is ignored.
        if (outer.screenshotPending) {
            ChatFraUplive.hideShareEntryForScreenshot(outer);
            outer.screenshotShareHelper.shareScreenshot(path);
            outer.screenshotPending = false;
            // Reported only when a pending screenshot was shared.
            BaseTracer tracer = new BaseTracerImpl("kewl_share_screenshot");
            tracer.put("kid", 1);
            tracer.report();
        }
    }
}
