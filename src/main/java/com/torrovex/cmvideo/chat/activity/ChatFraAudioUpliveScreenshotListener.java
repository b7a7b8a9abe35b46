package com.torrovex.cmvideo.chat.activity;

import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.torrovex.cmvideo.chat.util.CaptureShare;

final class ChatFraAudioUpliveScreenshotListener implements CaptureShare.ScreenShotListener {
    final ChatFraAudioUplive this$0;

    ChatFraAudioUpliveScreenshotListener(ChatFraAudioUplive this$0) {
        this.this$0 = this$0;
    }

    @Override
    public final void onScreenshot(String path) {
        // Screenshots taken without a pending share request are ignored.
        if (this.this$0.screenshotPending) {
            ChatFraAudioUplive.createCaptureShareDialog(this.this$0);
            this.this$0.screenshotShareHelper.shareScreenshot(path);
            // The flag is cleared after sharing, so each request shares exactly one screenshot.
            this.this$0.screenshotPending = false;
            BaseTracer tracer = new BaseTracerImpl("kewl_share_screenshot");
            tracer.setValue("kid", 1);
            tracer.report();
        }
    }
}
