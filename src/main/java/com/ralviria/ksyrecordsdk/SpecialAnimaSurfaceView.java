/*
 * A SurfaceView meant to draw over other content. When its surface is created, it puts itself on
 * top in Z order and gives its holder a transparent pixel format. The live-state flag and the draw
 * listener are only stored by this code.
 */
package com.ralviria.ksyrecordsdk;

import android.graphics.PixelFormat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class SpecialAnimaSurfaceView extends SurfaceView implements
        SurfaceHolder.Callback {
    private SurfaceHolder holder;
    private DrawThreadListener drawListener;
    private boolean liveState;

    public void setLiveState(boolean b) {
        liveState = b;
    }

    public void setDrawChestListener(DrawThreadListener listener) {
        drawListener = listener;
    }

    public interface DrawThreadListener {
    }

    protected SpecialAnimaSurfaceView() {
        super(null);
    }

    public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2,
                               int arg3) {
    }

    public void surfaceDestroyed(SurfaceHolder arg0) {

    }

    public void surfaceCreated(SurfaceHolder arg0) {
        setZOrderOnTop(true);
        holder = getHolder();
        // A transparent format lets the cleared pixels show whatever lies beneath the view.
        holder.setFormat(PixelFormat.TRANSPARENT);
        holder.addCallback(this);

    }
}
