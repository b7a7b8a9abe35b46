package com.torrovex.cmvideo.chat.activity;

import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.torrovex.cmvideo.chat.util.CaptureShare;

final class ChatFraAudioWatchLiveClosure18 implements CaptureShare.ScreenShotListener {
    ChatFraAudioWatchLiveClosure18(ChatFraAudioWatchLive live) {
        this.live = live;
    }
    final ChatFraAudioWatchLive live;
    @Override
    public final void onScreenshot(String path) {
        // The flag makes one request handle only one screenshot. It is cleared after decoding, so
        // later screenshots are ignored until it is set again.
        if (live.screenshotPending) {
            ChatFraAudioWatchLive.access$9000(live);
            live.screenshotShareHelper.shareScreenshot(path);
            live.screenshotPending = false;
            BaseTracer tracer = new BaseTracerImpl("kewl_share_screenshot");
            tracer.set("kid", 2);
            tracer.report();
        }
    }
}
