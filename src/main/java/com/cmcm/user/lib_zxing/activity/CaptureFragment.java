package com.cmcm.user.lib_zxing.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cmcm.user.lib_zxing.camera.CameraManager;
import com.cmcm.user.lib_zxing.decoding.CaptureActivityHandler;
import com.cmcm.user.lib_zxing.decoding.InactivityTimer;
import com.cmcm.user.lib_zxing.view.ViewfinderView;
import com.google.zxing.BarcodeFormat;
import com.live.royal.R;

import java.io.IOException;
import java.util.Vector;

/**
 * The scanner's screen: the camera preview under the viewfinder. While it is resumed the camera
 * runs and its frames are decoded; each result goes to analyzeCallback, and restartScan looks for
 * the next code.
 */
public class CaptureFragment extends Fragment implements SurfaceHolder.Callback {

    public CaptureActivityHandler handler;
    public ViewfinderView viewfinderView;
    public InactivityTimer inactivityTimer;
    public CodeUtils.AnalyzeCallback analyzeCallback;

    private SurfaceView surfaceView;
    private boolean hasSurface;
    private Vector<BarcodeFormat> decodeFormats;
    private String characterSet;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CameraManager.init(getActivity().getApplication());
        hasSurface = false;
        inactivityTimer = new InactivityTimer(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout layout = new FrameLayout(inflater.getContext());
        surfaceView = new SurfaceView(inflater.getContext());
        viewfinderView = new ViewfinderView(inflater.getContext(), null);
        layout.addView(surfaceView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        layout.addView(viewfinderView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
        }
        decodeFormats = null;
        characterSet = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (handler != null) {
            handler.quitSynchronously();
            handler = null;
        }
        CameraManager.get().closeDriver();
    }

    @Override
    public void onDestroy() {
        inactivityTimer.cancel();
        inactivityTimer.executor.shutdownNow();
        super.onDestroy();
    }

    /**
     * Whether results may still be delivered: the fragment is attached and its activity lives.
     */
    public boolean isAlive() {
        return isAdded() && getActivity() != null && !getActivity().isFinishing();
    }

    /**
     * Looks for the next code after a result.
     */
    public void restartScan() {
        if (handler != null) {
            handler.sendEmptyMessage(R.id.restart_preview);
        }
    }

    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            CameraManager.get().openDriver(surfaceHolder);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return;
        }
        if (handler == null) {
            handler = new CaptureActivityHandler(this, decodeFormats, characterSet, viewfinderView);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }
}
