/*
 * Carries the user, stream and size of a remote stream's first frame from the render callback onto
 * the command queue. There, run announces the remote video, adds the remote with its size and may
 * trigger a remix.
 */
package com.cmcm.vcall.record;

final class RemoteFrameReadyTask implements Runnable {
    final ZegoLiveExternalRenderCallback renderCallback;
    final int width;
    final int height;
    final String streamId;
    final String uid;

    RemoteFrameReadyTask(ZegoLiveExternalRenderCallback externalRenderCallback, String uid, String streamId, int width, int height) {
        this.renderCallback = externalRenderCallback;
        this.uid = uid;
        this.streamId = streamId;
        this.width = width;
        this.height = height;
    }

    public final void run() {
        ZegoLive zegoLive = this.renderCallback.live;
        StringBuilder sb = new StringBuilder("ready  start :  ");
        sb.append(this.uid);
        zegoLive.liveLog(sb.toString());
        this.renderCallback.live.remoteVideoBegin(this.uid);
        // Room type 6 skips both the stream URL here and the remix below.
        if (this.renderCallback.live.mRoomType != 6) {
            this.renderCallback.live.remoteStreamUrl(this.uid, this.streamId);
        }
        this.renderCallback.live.remoteAdd(this.uid, this.width, this.height);
        // No remix is done when this user is the current remote preview.
        if ((this.renderCallback.live.mRemotePreviewId == null || !this.renderCallback.live.mRemotePreviewId.equals(this.uid))
                && this.renderCallback.live.getRoomType() != 6) {
            ZegoLive.remixAfterRemoteFrameReady(this.renderCallback.live);
        }
    }
}
