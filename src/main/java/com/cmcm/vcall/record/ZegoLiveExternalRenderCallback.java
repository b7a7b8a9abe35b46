/*
 * Supplies buffers to the SDK for externally rendered remote video and turns each filled buffer
 * into a frame for the session. The SDK calls dequeueInputBuffer to get an index, getInputBuffer
 * to get that slot's ByteBuffer, then queueInputBuffer with the stream id and size once the slot
 * is filled. The pool, its capacity and the rotating bufferIndex live on ZegoLive and are shared
 * by all three methods. A stream's first frame also posts the ready tasks and may complete a
 * non-host's init.
 */
package com.cmcm.vcall.record;

import com.ralviria.recordlib.service.model.base.Frame;
import com.ralviria.recordlib.service.model.processor.CommonIMLive;
import com.zego.zegoliveroom.callback.IZegoExternalRenderCallback;

import java.nio.Buffer;
import java.nio.ByteBuffer;

final class ZegoLiveExternalRenderCallback implements IZegoExternalRenderCallback {
    final ZegoLive live;

    ZegoLiveExternalRenderCallback(ZegoLive zegoLive) {
        this.live = zegoLive;
    }

    /**
     * Returns null when the pool is empty; otherwise returns the slot at the given index.
     */
    public final ByteBuffer getInputBuffer(int index) {
        if (this.live.bufferPool.isEmpty()) {
            return null;
        }
        return ((ZegoLive.FrameBuffer) this.live.bufferPool.get(index)).buffer;
    }

    public final void queueInputBuffer(int index, String streamId, int width, int height, int extra) {
        // An index of -1 or a session that is not working is ignored.
        if (this.live.isWorking() && index != -1) {
            // Frames are dropped unless the stream id was mapped to a user when the stream was
            // added and that user still has remote data.
            if (this.live.streamIdToUid.containsKey(streamId)) {
                String uid = (String) this.live.streamIdToUid.get(streamId);
                if (!this.live.mRemoteDataList.containsKey(uid)) {
                    this.live.liveLog("mRemoteViewEnabled no containsKey");
                    return;
                }
                ((CommonIMLive.RemoteInfoData) this.live.mRemoteDataList.get(uid)).setGetVideoData(true);
                // isReport stays set until PullCountTask clears it ten seconds after login, so
                // first-frame marks and the pulled count update only in that window.
                if (this.live.isReport.get()) {
                    if (this.live.mVcallPlayData.containsKey(uid)) {
                        ((CommonIMLive.VcallPlayData) this.live.mVcallPlayData.get(uid)).isFirstFrame = true;
                    }
                    if (this.live.vcallReportPullData != null) {
                        this.live.vcallReportPullData.setPulledStreamCount(this.live.getPlayRealNum());
                    }
                }
                if (this.live.mRemoteDataList.containsKey(uid)) {
                    // The isCallBack flag limits the ready tasks to one post per user, until a
                    // stream add resets the flag to false.
                    if (!((CommonIMLive.RemoteInfoData) this.live.mRemoteDataList.get(uid)).isCallBack()) {
                        this.live.liveLog("all ready");
                        this.live.postCommand(new RemoteFrameReadyTask(this, uid, streamId, width, height));
                        if (!this.live.mIsHost) {
                            this.live.postCommand(new RemoteSelfVideoTask(this));
                        }
                        ((CommonIMLive.RemoteInfoData) this.live.mRemoteDataList.get(uid)).setCallBack(true);
                    }
                }
                // For a non-host with a pending init callback, the first accepted frame reports
                // init success.
                if (!(this.live.mIsHost || this.live.mInitLiveCallback == null)) {
                    ZegoLive.notifyInitLiveSuccess(this.live, this.live.mInitLiveCallback);
                    ZegoLive.clearInitLiveCallback(this.live);
                }
                long currentTimeStampNanos = System.nanoTime();
                ((Buffer) ((ZegoLive.FrameBuffer) this.live.bufferPool.get(index)).buffer).rewind();
                this.live.videoFrame.update(((ZegoLive.FrameBuffer) this.live.bufferPool.get(index)).buffer);
                this.live.videoFrame.width(width);
                this.live.videoFrame.height(height);
                this.live.videoFrame.semiPlanar(false);
                this.live.videoFrame.rotationDegrees(180);
                this.live.videoFrame.timeStamp(currentTimeStampNanos);
                this.live.videoFrame.index(((CommonIMLive.RemoteInfoData) this.live.mRemoteDataList.get(uid)).getIndex());
                this.live.videoFrame.id(uid);
                this.live.videoFrame.format(4);
                this.live.sendRemoteVideo(this.live.videoFrame);
                // Advances the rotation; with a pool of 3 and bufferIndex 2, it becomes 0.
                this.live.bufferIndex = (this.live.bufferIndex + 1) % this.live.bufferPool.size();
                return;
            }
            this.live.liveLog("mRemoteStreamidList no containsKey");
        }
    }

    public final int dequeueInputBuffer(int i, int width, int height) {
        // Width times height sizes the pool; for example, 640 by 480 gives 307200.
        int frameSize = width * height;
        // rebuild the buffer pool when a larger frame arrives
        if (frameSize > this.live.bufferCapacity) {
            // On the first call the capacity is 0, so the pool is built without clearing.
            if (this.live.bufferCapacity != 0) {
                this.live.bufferPool.clear();
            }
            this.live.bufferCapacity = frameSize;
            ZegoLive.createFrameBuffers(this.live);
        }
        // Hands out the slot after bufferIndex. With a pool of 3 and bufferIndex 2 this returns 0,
        // the same slot queueInputBuffer will then advance to.
        return (this.live.bufferIndex + 1) % this.live.bufferPool.size();
    }
}
