/*
 * Posted by the render callback for non-hosts on a remote user's first frame; it announces video
 * begin for the local user's own id.
 */
package com.cmcm.vcall.record;

final class RemoteSelfVideoTask implements Runnable {
    final ZegoLiveExternalRenderCallback renderCallback;

    RemoteSelfVideoTask(ZegoLiveExternalRenderCallback externalRenderCallback) {
        this.renderCallback = externalRenderCallback;
    }

    public final void run() {
        this.renderCallback.live.remoteVideoBegin(this.renderCallback.live.myUserId());
    }
}
