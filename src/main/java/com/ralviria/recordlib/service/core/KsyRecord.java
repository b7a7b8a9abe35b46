/*
 * Declares the recording contract: starting and stopping a recording, releasing it, switching
 * cameras, and attaching a SurfaceView or TextureView preview. It also exposes sender statistics
 * and a network status code.
 */
package com.ralviria.recordlib.service.core;

import android.view.SurfaceView;
import android.view.TextureView;

import com.ralviria.recordlib.service.data.SenderStatData;
import com.ralviria.recordlib.service.exception.KsyRecordException;

public interface KsyRecord {

    void startRecord(boolean isRealTime) throws KsyRecordException;

    boolean stopRecord();

    void release();

    void switchCamera();

    void setDisplayPreview(SurfaceView surfaceView);

    void setDisplayPreview(TextureView textureView);

    SenderStatData getSenderStatData();

    int getNewtWorkStatusType();
}
