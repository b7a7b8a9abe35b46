package com.torrovex.cmvideo.chat.activity;

import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.torrovex.cmvideo.chat.util.CaptureShare;

/**
 * Shares a fresh screenshot once while sharing is allowed.
 */
final class ChatFraWatchLiveScreenshotListener implements CaptureShare.ScreenShotListener
{
    final ChatFraWatchLive fragment;

    ChatFraWatchLiveScreenshotListener(final ChatFraWatchLive fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onScreenshot(final String s) {
        if (fragment.screenshotPending && !fragment.isShareBlocked() && !fragment.isPlayerScrollLocked()) {
            ChatFraWatchLive.createCaptureShareDialog(fragment);
            fragment.screenshotShareHelper.shareScreenshot(s);
            // Cleared after the first share so later screenshots are not shared again.
            fragment.screenshotPending = false;
            final BaseTracer baseTracer = new BaseTracerImpl("kewl_share_screenshot");
            baseTracer.put("kid", 2);
            baseTracer.report();
        }
    }
}
