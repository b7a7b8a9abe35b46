// Stand-in for the Zego live video SDK (com.zego.*): hands decoded frames to the app's renderer.
package com.zego.zegoliveroom.callback;

import java.nio.ByteBuffer;

public interface IZegoExternalRenderCallback {
    ByteBuffer getInputBuffer(int index);

    void queueInputBuffer(int index, String streamID, int width, int height, int stride);

    int dequeueInputBuffer(int streamIndex, int width, int height);
}
