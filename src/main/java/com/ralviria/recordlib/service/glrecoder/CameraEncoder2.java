package com.ralviria.recordlib.service.glrecoder;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;

import com.cm.show.pages.photo.camera.face.FaceLayer;
import com.cm.show.pages.photo.camera.face.IFaceDetect;
import com.cm.show.pages.photo.camera.face.StickerBean;
import com.ralviria.recordlib.service.glrecoder.filter.GPUImageFilter;
import com.ralviria.recordlib.service.glrecoder.filter.Rotation;
import com.ralviria.recordlib.service.glrecoder.gles.Drawable2d;
import com.ralviria.recordlib.service.glrecoder.gles.EglCore;
import com.ralviria.recordlib.service.glrecoder.gles.FullFrameRect;
import com.ralviria.recordlib.service.glrecoder.gles.GlUtil;
import com.ralviria.recordlib.service.glrecoder.gles.Texture2dProgram;
import com.ralviria.recordlib.service.glrecoder.gles.WindowSurface;
import com.ralviria.recordlib.service.glrecoder.util.TextureRotationUtil;
import com.ralviria.recordlib.service.model.base.Frame;
import com.ralviria.recordlib.service.model.base.Processor;
import com.ralviria.recordlib.service.model.frame.I420Frame;
import com.ralviria.recordlib.service.model.processor.SurfaceProcessor;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * The camera's GL renderer: takes the camera picture through a SurfaceTexture on its render
 * thread, runs the colour / beauty filter, draws the overlays (watermark, PK picture, head image
 * when the camera is off, microphone volume), then shows the result on the preview surface and
 * feeds the output and record surfaces. Camera preview buffers pass through getRenderThread() to
 * the face detector and the preview proxy. As a frame listener of the live solution it takes the
 * remote guests' pictures (I420 frames with a uid and a layout index) and draws them into the
 * output: index 0 fills the picture, the others are small windows stacked up the right edge from
 * the bottom. A host keeps its own picture full; a guest shows the host (mHostIndex) full and its
 * own camera in its window (mLocalIndex).
 */
public class CameraEncoder2 implements SurfaceTexture.OnFrameAvailableListener, Frame.Listener {
    private static final String TAG = "CameraEncoder2";

    /** The client that owns the camera. */
    public interface Delegate {
        boolean setPreviewTexture(SurfaceTexture texture);

        void startCameraPreview();

        void stopCameraPreview();

        int getPreviewWidth();

        int getPreviewHeight();

        int getPreviewDisplayOrientation();

        int getVideoWidth();

        int getVideoHeight();

        boolean isVideoForLandscape();

        Handler getWorkHandler();

        Activity getActivity();
    }

    /** Face tracking results for games that follow the face. */
    public interface FaceDetectListener {
        void onFaceDataAvailable(RectF rect, PointF[] points);

        void onFaceNotTracked();
    }

    /** Draws game overlays on the local preview and on the output, on the render thread. */
    public interface RenderDispatchListener {
        void drawLocalFrame(FullFrameRect fullFrameBlit);

        void drawOutPutFrame(FullFrameRect fullFrameBlit);

        void destroyTexture();

        void addNeedRemoveKey(String key);

        void prepareGL();

        void releaseGL();

        void setOutPutSize(int outputWidth, int outputHeight, int surfaceWidth, int surfaceHeight);
    }

    private static final float FULL_SCREEN_VERTS[] = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,
    };

    private final Delegate mDelegate;
    private final int mType;
    private final int mRecorderMode;
    private volatile boolean mIsFront;

    private RenderThread mRenderThread;
    private Handler mRenderHandler;

    // GL state, touched on the render thread only.
    private EglCore mEglCore;
    private EGLContext mEGLContext;
    private SurfaceTexture mDummySurfaceTexture;
    private WindowSurface mDummySurface;
    private int mCameraTextureId = -1;
    private SurfaceTexture mCameraTexture;
    private final float[] mCameraMatrix = new float[16];
    private final float[] mTexMatrix = new float[16];
    private final float[] mMirrorMatrix = new float[16];
    private FullFrameRect mFullScreen;
    private FullFrameRect mFullScreenExternal;
    private final int[] mFrameBuffers = new int[2];
    private final int[] mFrameTextures = new int[2];
    private int mVideoWidth;
    private int mVideoHeight;
    private FloatBuffer mVerts;
    private FloatBuffer mTexs;
    private CameraFilterTools mFilterTools;
    private GPUImageFilter mFilter;
    private final LayerState mWatermark = new LayerState();
    private final LayerState mPk = new LayerState();
    private final LayerState mHead = new LayerState();
    private final WatermarkLayer mVolumeLayer = new WatermarkLayer();
    private Surface mPreviewSurfaceObj;
    private WindowSurface mPreviewSurface;
    private int mSurfaceWidth;
    private int mSurfaceHeight;
    private SurfaceProcessor mOutputProcessor;
    private WindowSurface mOutputWindow;
    private SurfaceProcessor mRecordProcessor;
    private WindowSurface mRecordWindow;
    private boolean mGLReady;

    // State set from other threads.
    private volatile Processor mPreviewProxy;
    private volatile IFaceDetect mFaceDetect;
    private volatile FaceDetectListener mFaceDetectListener;
    private volatile RenderDispatchListener mRenderDispatchListener;
    private volatile FaceLayer.FaceShowCallback mFaceShowCallback;
    private volatile boolean mWorking;
    private volatile boolean mHasReceiveFirstCameraBuffer;
    private volatile boolean mCameraSwitching;
    private volatile boolean mCameraOn = true;
    private volatile boolean mCloseVideoOutput;
    private volatile boolean mPreviewMode;
    private volatile boolean mHasSetPreview;
    private volatile boolean mGameView;
    private volatile boolean mRemoteInBigView;
    private volatile boolean mEatDetect;
    private volatile boolean mOutputMirror;
    private volatile boolean mIsHost = true;
    private volatile int mCameraOrientation;
    private volatile int mBeamType;
    private volatile int mLocalIndex;
    private volatile int mHostIndex;
    private volatile int mMicVol;
    private volatile int mOutputFps;
    private volatile String mHostId;
    private volatile float mInputScale = 1.0f;
    private volatile int mFilterType = CameraFilterTools.FILTER_DEFAULT;
    private volatile int mBeautyType = CameraFilterTools.TYPE_BEAUTY_NULL;
    private volatile boolean mFilterChanged = true;
    private volatile RectF mSmallViewRect;
    private volatile Bitmap mVolumeBitmap;
    private volatile Rect mVolumeRect;
    private volatile boolean mVolumeDirty;
    private volatile Bitmap[] mSoundBitmaps;
    private volatile long mSoundDelay;
    private final Map<String, RemoteVideo> mRemotes = new ConcurrentHashMap<String, RemoteVideo>();
    private int mSoundIndex = -1;
    private long mLastSoundTime;
    private long mLastOutputTime;

    /**
     * @param type         the live type the client runs (kept for the beam layout)
     * @param delegate     the client that owns the camera
     * @param recorderMode the client's recorder mode
     * @param isFront      whether the front camera is in use
     */
    public CameraEncoder2(int type, Delegate delegate, int recorderMode, boolean isFront) {
        mType = type;
        mDelegate = delegate;
        mRecorderMode = recorderMode;
        mIsFront = isFront;
        mRenderThread = new RenderThread();
        mRenderThread.start();
        mRenderHandler = new Handler(mRenderThread.getLooper());
    }

    /**
     * Receives the camera's preview buffers: hands each to the face detector and the preview
     * proxy, then gives the buffer back to the camera.
     */
    private class RenderThread extends HandlerThread implements Camera.PreviewCallback {
        RenderThread() {
            super(TAG);
        }

        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            if (data == null) {
                return;
            }
            mHasReceiveFirstCameraBuffer = true;
            if (!mCameraSwitching) {
                IFaceDetect faceDetect = mFaceDetect;
                if (faceDetect != null) {
                    faceDetect.getPreviewFrameData(data, mIsFront,
                            Rotation.values()[(mCameraOrientation / 90) % 4]);
                } else if (mEatDetect && mFaceDetectListener != null) {
                    // No detector to track a face with.
                    mFaceDetectListener.onFaceNotTracked();
                }
                Processor proxy = mPreviewProxy;
                if (proxy != null) {
                    proxy.onNewFrame(new Frame(data, System.nanoTime(), Frame.StreamType.VIDEO));
                }
            }
            if (camera != null) {
                camera.addCallbackBuffer(data);
            }
        }
    }

    public Camera.PreviewCallback getRenderThread() {
        return mRenderThread;
    }

    public Handler getRenderHandler() {
        return mRenderHandler;
    }

    public EGLContext getEGLContext() {
        return mEGLContext;
    }

    public boolean isWorking() {
        return mWorking;
    }

    public boolean isHasReceiveFirstCameraBuffer() {
        return mHasReceiveFirstCameraBuffer;
    }

    // ---------------------------------------------------------------- encoding life cycle

    /**
     * Sets up GL on the render thread (once), hands the camera texture to the delegate and starts
     * the camera preview.
     */
    public void startEncoding() {
        mRenderHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mGLReady) {
                    initGL();
                }
                mWorking = true;
                mCameraSwitching = false;
                attachPreviewTexture();
            }
        });
    }

    /**
     * Stops the camera preview; GL stays set up until release().
     */
    public void stopEncoding() {
        mWorking = false;
        mRenderHandler.post(new Runnable() {
            @Override
            public void run() {
                mDelegate.stopCameraPreview();
                mHasSetPreview = false;
            }
        });
    }

    /**
     * Releases GL and ends the render thread.
     */
    public void release() {
        mWorking = false;
        mRenderHandler.post(new Runnable() {
            @Override
            public void run() {
                releaseGL();
                Looper looper = Looper.myLooper();
                if (looper != null) {
                    looper.quit();
                }
            }
        });
    }

    /**
     * Hands the camera texture to the delegate again and restarts the preview.
     */
    public void setPreviewTexture() {
        mRenderHandler.post(new Runnable() {
            @Override
            public void run() {
                mHasSetPreview = false;
                attachPreviewTexture();
            }
        });
    }

    /**
     * Moves to the other camera: the new camera gets the camera texture. Returns 0 when the
     * texture was handed over, -1 when GL is not ready or the delegate refused it.
     */
    public int switchCamera(boolean isFront, Camera camera) {
        mIsFront = isFront;
        mCameraSwitching = true;
        FutureTask<Integer> task = new FutureTask<Integer>(new Callable<Integer>() {
            @Override
            public Integer call() {
                if (!mGLReady || mCameraTexture == null) {
                    return -1;
                }
                mHasSetPreview = false;
                boolean ok = attachPreviewTexture();
                mCameraSwitching = false;
                return ok ? 0 : -1;
            }
        });
        mRenderHandler.post(task);
        try {
            return task.get(3, TimeUnit.SECONDS);
        } catch (Exception e) {
            Log.e(TAG, "switchCamera", e);
            return -1;
        }
    }

    /** Runs on the render thread. */
    private boolean attachPreviewTexture() {
        if (mHasSetPreview || mCameraTexture == null) {
            return mHasSetPreview;
        }
        int previewWidth = mDelegate.getPreviewWidth();
        int previewHeight = mDelegate.getPreviewHeight();
        if (previewWidth > 0 && previewHeight > 0) {
            mCameraTexture.setDefaultBufferSize(previewWidth, previewHeight);
        }
        if (!mDelegate.setPreviewTexture(mCameraTexture)) {
            return false;
        }
        mDelegate.startCameraPreview();
        mHasSetPreview = true;
        return true;
    }

    /** Runs on the render thread. */
    private void initGL() {
        mEglCore = new EglCore(null, EglCore.FLAG_RECORDABLE | EglCore.FLAG_TRY_GLES3);
        mDummySurfaceTexture = new SurfaceTexture(0);
        mDummySurface = new WindowSurface(mEglCore, mDummySurfaceTexture);
        mDummySurface.makeCurrent();
        mEGLContext = EGL14.eglGetCurrentContext();

        mCameraTextureId = GlUtil.createTexture(true, 0, 0);
        mCameraTexture = new SurfaceTexture(mCameraTextureId);
        mCameraTexture.setOnFrameAvailableListener(this);

        mFullScreen = new FullFrameRect(new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_2D));
        mFullScreenExternal = new FullFrameRect(new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_EXT));
        mVerts = GlUtil.createFloatBuffer(FULL_SCREEN_VERTS);
        mTexs = GlUtil.createFloatBuffer(TextureRotationUtil.TEXTURE_NO_ROTATION_NEW);

        resizeFrameBuffers();
        if (mPreviewSurfaceObj != null) {
            createPreviewWindow(mPreviewSurfaceObj);
        }
        if (mOutputProcessor != null) {
            mOutputWindow = createProcessorWindow(mOutputProcessor);
        }
        if (mRecordProcessor != null) {
            mRecordWindow = createProcessorWindow(mRecordProcessor);
        }
        RenderDispatchListener dispatch = mRenderDispatchListener;
        if (dispatch != null) {
            dispatch.prepareGL();
        }
        mGLReady = true;
    }

    /** Runs on the render thread. */
    private void releaseGL() {
        if (!mGLReady) {
            return;
        }
        mDummySurface.makeCurrent();
        RenderDispatchListener dispatch = mRenderDispatchListener;
        if (dispatch != null) {
            dispatch.destroyTexture();
            dispatch.releaseGL();
        }
        if (mFilter != null) {
            mFilter.destroy();
            mFilter = null;
        }
        if (mFilterTools != null) {
            mFilterTools.release();
            mFilterTools = null;
        }
        mWatermark.layer.surfaceDestroyed();
        mPk.layer.surfaceDestroyed();
        mHead.layer.surfaceDestroyed();
        mVolumeLayer.surfaceDestroyed();
        // Textures die with the context: bitmaps still held are loaded again after a new start.
        mWatermark.dirty = mPk.dirty = mHead.dirty = true;
        mVolumeDirty = true;
        for (RemoteVideo rv : mRemotes.values()) {
            synchronized (rv) {
                if (rv.texture > 0) {
                    GlUtil.deleteTexture(rv.texture);
                }
                rv.texture = -1;
                rv.dirty = rv.rgba != null;
            }
        }
        deleteFrameBuffers();
        GlUtil.deleteTexture(mCameraTextureId);
        mCameraTextureId = -1;
        mCameraTexture.release();
        mCameraTexture = null;

        mEglCore.makeNothingCurrent();
        releaseWindow(mPreviewSurface);
        mPreviewSurface = null;
        releaseWindow(mOutputWindow);
        mOutputWindow = null;
        releaseWindow(mRecordWindow);
        mRecordWindow = null;
        mDummySurface.release();
        mDummySurface = null;
        mDummySurfaceTexture.release();
        mDummySurfaceTexture = null;
        mEglCore.release();
        mEglCore = null;
        mEGLContext = null;
        mGLReady = false;
    }

    private static void releaseWindow(WindowSurface surface) {
        if (surface != null) {
            surface.release();
        }
    }

    /**
     * (Re)makes the two frame buffers at the video size: the camera picture goes into the first,
     * the filtered picture with its overlays into the second. Runs on the render thread.
     */
    private void resizeFrameBuffers() {
        int width = mDelegate.getVideoWidth();
        int height = mDelegate.getVideoHeight();
        if (mDelegate.isVideoForLandscape()) {
            int w = width;
            width = height;
            height = w;
        }
        if (width <= 0 || height <= 0 || (width == mVideoWidth && height == mVideoHeight)) {
            return;
        }
        deleteFrameBuffers();
        mVideoWidth = width;
        mVideoHeight = height;
        for (int i = 0; i < 2; i++) {
            mFrameTextures[i] = GlUtil.createTexture(false, width, height);
            int[] fbo = new int[1];
            GLES20.glGenFramebuffers(1, fbo, 0);
            mFrameBuffers[i] = fbo[0];
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fbo[0]);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                    GLES20.GL_TEXTURE_2D, mFrameTextures[i], 0);
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        if (mFilter != null) {
            mFilter.onOutputSizeChanged(width, height);
        }
        boolean horizontal = mDelegate.isVideoForLandscape();
        mWatermark.layer.surfaceChanged(width, height, horizontal);
        mPk.layer.surfaceChanged(width, height, horizontal);
        mHead.layer.surfaceChanged(width, height, horizontal);
        mVolumeLayer.surfaceChanged(width, height, horizontal);
        RenderDispatchListener dispatch = mRenderDispatchListener;
        if (dispatch != null) {
            dispatch.setOutPutSize(width, height, mSurfaceWidth, mSurfaceHeight);
        }
    }

    private void deleteFrameBuffers() {
        for (int i = 0; i < 2; i++) {
            if (mFrameTextures[i] > 0) {
                GlUtil.deleteTexture(mFrameTextures[i]);
                mFrameTextures[i] = 0;
            }
            if (mFrameBuffers[i] > 0) {
                GLES20.glDeleteFramebuffers(1, new int[]{mFrameBuffers[i]}, 0);
                mFrameBuffers[i] = 0;
            }
        }
        mVideoWidth = 0;
        mVideoHeight = 0;
    }

    // ---------------------------------------------------------------- drawing

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        mRenderHandler.post(new Runnable() {
            @Override
            public void run() {
                drawFrame();
            }
        });
    }

    /** Runs on the render thread for each camera frame. */
    private void drawFrame() {
        if (!mGLReady || mCameraTexture == null) {
            return;
        }
        mDummySurface.makeCurrent();
        mCameraTexture.updateTexImage();
        if (!mWorking || mCameraSwitching) {
            return;
        }
        long timestamp = mCameraTexture.getTimestamp();
        mCameraTexture.getTransformMatrix(mCameraMatrix);
        resizeFrameBuffers();
        if (mVideoWidth <= 0 || mVideoHeight <= 0) {
            return;
        }
        updateFilter();

        // The camera picture, turned upright and zoomed by the input scale.
        GLES20.glViewport(0, 0, mVideoWidth, mVideoHeight);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffers[0]);
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        if (mCameraOn) {
            computeTexMatrix();
            mFullScreenExternal.drawFrame(mCameraTextureId, mTexMatrix, null, null, null);
        }

        // Filter into the second buffer, then the overlays on top.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffers[1]);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        mFilter.setTargetFrameBuffer(mFrameBuffers[1]);
        mFilter.onDraw(mFrameTextures[0], mVerts, mTexs);
        GLES20.glViewport(0, 0, mVideoWidth, mVideoHeight);
        drawRemotes();
        applyLayer(mHead);
        applyLayer(mPk);
        applyLayer(mWatermark);
        if (!mCameraOn && mHead.bitmap != null) {
            mHead.layer.onDraw(mFrameBuffers[1]);
        }
        updateVolumeLayer();
        if (mVolumeRect != null && (mVolumeBitmap != null || mSoundIndex >= 0)) {
            mVolumeLayer.onDraw(mFrameBuffers[1]);
        }
        if (mPk.bitmap != null) {
            mPk.layer.onDraw(mFrameBuffers[1]);
        }
        if (mWatermark.bitmap != null) {
            mWatermark.layer.onDraw(mFrameBuffers[1]);
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        RenderDispatchListener dispatch = mGameView ? mRenderDispatchListener : null;

        if (mPreviewSurface != null && mSurfaceWidth > 0 && mSurfaceHeight > 0) {
            mPreviewSurface.makeCurrent();
            GLES20.glViewport(0, 0, mSurfaceWidth, mSurfaceHeight);
            GLES20.glClearColor(0f, 0f, 0f, 1f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            RectF small = mSmallViewRect;
            Drawable2d drawable;
            if (mRemoteInBigView && small != null) {
                // The local picture in its small window; the remote one fills the view elsewhere.
                drawable = Drawable2d.createByRect(small, centerCropTexRect(mVideoWidth, mVideoHeight,
                        small.width() * mSurfaceWidth / 2f, -small.height() * mSurfaceHeight / 2f),
                        false, false, null);
            } else {
                drawable = Drawable2d.createByRect(new RectF(-1f, 1f, 1f, -1f),
                        centerCropTexRect(mVideoWidth, mVideoHeight, mSurfaceWidth, mSurfaceHeight),
                        false, false, null);
            }
            mFullScreen.drawFrame(mFrameTextures[1], null, drawable, null, null);
            if (dispatch != null) {
                dispatch.drawLocalFrame(mFullScreen);
            }
            mPreviewSurface.swapBuffers();
        }

        if (mCloseVideoOutput || mPreviewMode || !shouldOutput(timestamp)) {
            return;
        }
        drawToProcessor(mOutputWindow, mOutputProcessor, timestamp, dispatch);
        drawToProcessor(mRecordWindow, mRecordProcessor, timestamp, dispatch);
    }

    /** Keeps the output at no more than the output frame rate; 0 means every frame. */
    private boolean shouldOutput(long timestamp) {
        int fps = mOutputFps;
        if (fps <= 0) {
            return true;
        }
        long interval = 1000000000L / fps;
        if (mLastOutputTime != 0 && timestamp - mLastOutputTime < interval) {
            return false;
        }
        mLastOutputTime = timestamp;
        return true;
    }

    private void drawToProcessor(WindowSurface window, SurfaceProcessor processor, long timestamp,
                                 RenderDispatchListener dispatch) {
        if (window == null || processor == null) {
            return;
        }
        window.makeCurrent();
        GLES20.glViewport(0, 0, processor.getWidth(), processor.getHeight());
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        Matrix.setIdentityM(mMirrorMatrix, 0);
        if (mOutputMirror) {
            Matrix.scaleM(mMirrorMatrix, 0, -1f, 1f, 1f);
        }
        mFullScreen.drawFrame(mFrameTextures[1], null, null, mMirrorMatrix, null);
        if (dispatch != null) {
            dispatch.drawOutPutFrame(mFullScreen);
        }
        window.setPresentationTime(timestamp);
        processor.onSurfaceUpdated(timestamp);
        window.swapBuffers();
    }

    /**
     * The camera's transform, then the sensor's rotation and the input zoom about the texture's
     * centre.
     */
    private void computeTexMatrix() {
        float[] adjust = new float[16];
        Matrix.setIdentityM(adjust, 0);
        Matrix.translateM(adjust, 0, 0.5f, 0.5f, 0f);
        if (mCameraOrientation != 0) {
            Matrix.rotateM(adjust, 0, mCameraOrientation, 0f, 0f, 1f);
        }
        float scale = mInputScale;
        if (scale > 0f && scale != 1.0f) {
            Matrix.scaleM(adjust, 0, scale, scale, 1f);
        }
        Matrix.translateM(adjust, 0, -0.5f, -0.5f, 0f);
        Matrix.multiplyMM(mTexMatrix, 0, mCameraMatrix, 0, adjust, 0);
    }

    /**
     * The part of a srcWidth x srcHeight texture that fills a dstWidth x dstHeight area when
     * centre-cropped, top 1 and bottom 0.
     */
    private static RectF centerCropTexRect(int srcWidth, int srcHeight, float dstWidth, float dstHeight) {
        RectF texRect = new RectF(0f, 1f, 1f, 0f);
        if (dstWidth <= 0 || dstHeight <= 0) {
            return texRect;
        }
        float srcAspect = (float) srcWidth / srcHeight;
        float dstAspect = dstWidth / dstHeight;
        if (srcAspect > dstAspect) {
            float v = (1f - dstAspect / srcAspect) / 2f;
            texRect.left = v;
            texRect.right = 1f - v;
        } else if (srcAspect < dstAspect) {
            float v = (1f - srcAspect / dstAspect) / 2f;
            texRect.bottom = v;
            texRect.top = 1f - v;
        }
        return texRect;
    }

    /** Rebuilds the filter chain when the filter or beauty type changed. Render thread. */
    private void updateFilter() {
        if (!mFilterChanged && mFilter != null) {
            return;
        }
        mFilterChanged = false;
        if (mFilterTools == null) {
            mFilterTools = new CameraFilterTools(mVideoWidth, mVideoHeight);
        }
        if (mFilter != null) {
            mFilter.destroy();
        }
        mFilter = mFilterTools.getFilter(mFilterType, mBeautyType);
        mFilter.init();
        mFilter.onOutputSizeChanged(mVideoWidth, mVideoHeight);
    }

    /**
     * While the microphone picks up sound, the sound animation's frames take turns in the volume
     * rect, one per delay; otherwise the volume image stands there. Render thread.
     */
    private void updateVolumeLayer() {
        Rect rect = mVolumeRect;
        if (rect == null) {
            return;
        }
        Bitmap[] frames = mSoundBitmaps;
        if (mMicVol > 0 && frames != null && frames.length > 0) {
            long now = System.currentTimeMillis();
            if (mSoundIndex < 0 || now - mLastSoundTime >= mSoundDelay) {
                mSoundIndex = (mSoundIndex + 1) % frames.length;
                mLastSoundTime = now;
                setLayerBitmap(mVolumeLayer, frames[mSoundIndex], rect);
            }
        } else if (mSoundIndex >= 0 || mVolumeDirty) {
            mSoundIndex = -1;
            mVolumeDirty = false;
            setLayerBitmap(mVolumeLayer, mVolumeBitmap, rect);
        }
    }

    /** One bitmap overlay and the bitmap and rect it is to show, loaded on the render thread. */
    private static class LayerState {
        final WatermarkLayer layer = new WatermarkLayer();
        volatile Bitmap bitmap;
        volatile Rect rect;
        volatile boolean dirty;
    }

    /** Loads a layer's new bitmap; a null rect covers the whole picture. Render thread. */
    private void applyLayer(LayerState state) {
        if (!state.dirty) {
            return;
        }
        state.dirty = false;
        Rect rect = state.rect;
        if (rect == null) {
            // The layer's layout has 640 units to the picture's height.
            rect = new Rect(0, 0, 640 * mVideoWidth / mVideoHeight, 640);
        }
        setLayerBitmap(state.layer, state.bitmap, rect);
    }

    private static void setLayerState(LayerState state, Bitmap bitmap, Rect rect) {
        state.bitmap = bitmap;
        state.rect = rect == null ? null : new Rect(rect);
        state.dirty = true;
    }

    private void setLayerBitmap(WatermarkLayer layer, Bitmap bitmap, Rect rect) {
        if (bitmap == null || bitmap.isRecycled() || rect == null) {
            return;
        }
        layer.setWatermarkBmp(bitmap, rect);
        layer.surfaceChanged(mVideoWidth, mVideoHeight, mDelegate.isVideoForLandscape());
    }

    // ---------------------------------------------------------------- remote pictures

    /** The latest picture of one remote guest, as RGBA rows top first. */
    private static class RemoteVideo {
        int index;
        int width;
        int height;
        ByteBuffer rgba;
        boolean dirty;
        int texture = -1;
        int textureWidth;
        int textureHeight;
    }

    /**
     * Takes a remote guest's picture from the live solution; the end-of-stream frame with a uid
     * removes that guest's window.
     */
    @Override
    public void onNewFrame(Frame frame) {
        if (!(frame instanceof I420Frame)) {
            return;
        }
        I420Frame f = (I420Frame) frame;
        String id = f.id();
        if (id == null) {
            return;
        }
        if (f == I420Frame.EOS) {
            final RemoteVideo removed = mRemotes.remove(id);
            if (removed != null) {
                mRenderHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mGLReady && removed.texture > 0) {
                            mDummySurface.makeCurrent();
                            GlUtil.deleteTexture(removed.texture);
                        }
                    }
                });
            }
            return;
        }
        int width = f.width();
        int height = f.height();
        if (width <= 0 || height <= 0 || f.data() == null) {
            return;
        }
        RemoteVideo rv = mRemotes.get(id);
        if (rv == null) {
            rv = new RemoteVideo();
            mRemotes.put(id, rv);
        }
        synchronized (rv) {
            if (rv.rgba == null || rv.rgba.capacity() < width * height * 4) {
                rv.rgba = ByteBuffer.allocateDirect(width * height * 4);
            }
            rv.rgba.clear();
            if (f.format() == I420Frame.PIXEL_FORMAT_RGBA) {
                rv.rgba.put(f.data(), 0, Math.min(f.dataSize(), width * height * 4));
            } else {
                int yStride = f.yStride() > 0 ? f.yStride() : width;
                boolean semiPlanar = f.format() == I420Frame.PIXEL_FORMAT_NV12 || f.semiPlanar();
                I4202rgba(rv.rgba, width, height, f.data(), semiPlanar, yStride,
                        semiPlanar ? yStride : yStride / 2, yStride / 2, width);
            }
            rv.rgba.rewind();
            rv.width = width;
            rv.height = height;
            rv.index = f.index();
            rv.dirty = true;
        }
    }

    /**
     * Window of a layout index in device coordinates: 0 is the whole picture, 1.. are quarter-size
     * windows at the right edge from the bottom up.
     */
    private static RectF slotRect(int index) {
        if (index <= 0) {
            return new RectF(-1f, 1f, 1f, -1f);
        }
        float bottom = -1f + (index - 1) * 0.5f;
        return new RectF(0.5f, bottom + 0.5f, 1f, bottom);
    }

    /** Uploads new remote pictures and draws them into the second frame buffer. Render thread. */
    private void drawRemotes() {
        if (mRemotes.isEmpty()) {
            return;
        }
        boolean guest = !mIsHost;
        RemoteVideo hostVideo = null;
        for (Iterator<RemoteVideo> it = mRemotes.values().iterator(); it.hasNext(); ) {
            RemoteVideo rv = it.next();
            synchronized (rv) {
                if (rv.dirty) {
                    if (rv.texture <= 0 || rv.textureWidth != rv.width || rv.textureHeight != rv.height) {
                        if (rv.texture > 0) {
                            GlUtil.deleteTexture(rv.texture);
                        }
                        rv.texture = GlUtil.createTexture(false, rv.width, rv.height);
                        rv.textureWidth = rv.width;
                        rv.textureHeight = rv.height;
                    }
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, rv.texture);
                    GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, rv.width, rv.height, 0,
                            GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, rv.rgba);
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
                    rv.dirty = false;
                }
            }
            if (guest && rv.index == mHostIndex) {
                hostVideo = rv;
            }
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffers[1]);
        if (hostVideo != null && hostVideo.texture > 0) {
            drawRemote(hostVideo, slotRect(0));
            // The guest's own camera goes into its window.
            RectF local = slotRect(mLocalIndex);
            mFullScreen.drawFrame(mFrameTextures[0], null, Drawable2d.createByRect(local,
                    centerCropTexRect(mVideoWidth, mVideoHeight,
                            local.width() * mVideoWidth, -local.height() * mVideoHeight),
                    false, false, null), null, null);
        }
        for (RemoteVideo rv : mRemotes.values()) {
            if (rv != hostVideo && rv.texture > 0 && rv.index > 0) {
                drawRemote(rv, slotRect(rv.index));
            }
        }
    }

    private void drawRemote(RemoteVideo rv, RectF rect) {
        // Rows were uploaded top first, so the texture is flipped vertically.
        Drawable2d drawable = Drawable2d.createByRect(rect, centerCropTexRect(rv.width, rv.height,
                rect.width() * mVideoWidth, -rect.height() * mVideoHeight), false, true, null);
        mFullScreen.drawFrame(rv.texture, null, drawable, null, null);
    }

    // ---------------------------------------------------------------- surfaces

    public void didCameraSurfaceChanged(Camera camera, final Surface surface, final int width, final int height) {
        mRenderHandler.post(new Runnable() {
            @Override
            public void run() {
                mSurfaceWidth = width;
                mSurfaceHeight = height;
                if (surface != null && surface != mPreviewSurfaceObj) {
                    mPreviewSurfaceObj = surface;
                    if (mGLReady) {
                        createPreviewWindow(surface);
                    }
                }
                RenderDispatchListener dispatch = mRenderDispatchListener;
                if (dispatch != null && mVideoWidth > 0) {
                    dispatch.setOutPutSize(mVideoWidth, mVideoHeight, width, height);
                }
            }
        });
    }

    public void didCameraSurfaceDestroyed(final Surface surface) {
        mRenderHandler.post(new Runnable() {
            @Override
            public void run() {
                if (surface == mPreviewSurfaceObj) {
                    if (mPreviewSurface != null) {
                        mPreviewSurface.release();
                        mPreviewSurface = null;
                    }
                    mPreviewSurfaceObj = null;
                }
            }
        });
    }

    /**
     * The surface the camera picture is shown on; null takes the picture off the screen.
     */
    public void setPreviewSurface(final Surface surface) {
        mRenderHandler.post(new Runnable() {
            @Override
            public void run() {
                mPreviewSurfaceObj = surface;
                if (mPreviewSurface != null) {
                    mPreviewSurface.release();
                    mPreviewSurface = null;
                }
                if (surface != null && mGLReady) {
                    createPreviewWindow(surface);
                }
            }
        });
    }

    private void createPreviewWindow(Surface surface) {
        if (mPreviewSurface != null) {
            mPreviewSurface.release();
            mPreviewSurface = null;
        }
        try {
            mPreviewSurface = new WindowSurface(mEglCore, surface, false);
        } catch (RuntimeException e) {
            Log.e(TAG, "createPreviewWindow", e);
            mPreviewSurface = null;
        }
    }

    private WindowSurface createProcessorWindow(SurfaceProcessor processor) {
        Surface surface = processor.getSurface();
        if (surface == null) {
            processor.onSurfaceFailed();
            return null;
        }
        try {
            return new WindowSurface(mEglCore, surface, false);
        } catch (RuntimeException e) {
            Log.e(TAG, "createProcessorWindow", e);
            processor.onSurfaceFailed();
            return null;
        }
    }

    /**
     * The processor (stream encoder, I420 reader, texture transporter) fed with the output
     * picture; null stops the feed.
     */
    public void setOutputSurface(final SurfaceProcessor processor) {
        mRenderHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mOutputWindow != null) {
                    mOutputWindow.release();
                    mOutputWindow = null;
                }
                mOutputProcessor = processor;
                if (processor != null && mGLReady) {
                    mOutputWindow = createProcessorWindow(processor);
                }
            }
        });
    }

    /**
     * The processor that records the output picture to a file; null stops recording.
     */
    public void setRecordSurface(final SurfaceProcessor processor) {
        mRenderHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mRecordWindow != null) {
                    mRecordWindow.release();
                    mRecordWindow = null;
                }
                mRecordProcessor = processor;
                if (processor != null && mGLReady) {
                    mRecordWindow = createProcessorWindow(processor);
                }
            }
        });
    }

    public void setPreviewProxy(Processor proxy) {
        mPreviewProxy = proxy;
    }

    /**
     * A copy of the current output picture, top row first; null when none was drawn yet.
     */
    public Bitmap getBitmap() {
        FutureTask<Bitmap> task = new FutureTask<Bitmap>(new Callable<Bitmap>() {
            @Override
            public Bitmap call() {
                if (!mGLReady || mVideoWidth <= 0 || mVideoHeight <= 0) {
                    return null;
                }
                mDummySurface.makeCurrent();
                int width = mVideoWidth;
                int height = mVideoHeight;
                ByteBuffer buf = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.LITTLE_ENDIAN);
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffers[1]);
                GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buf);
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                ByteBuffer flipped = ByteBuffer.allocateDirect(width * height * 4);
                byte[] row = new byte[width * 4];
                for (int y = height - 1; y >= 0; y--) {
                    buf.position(y * width * 4);
                    buf.get(row);
                    flipped.put(row);
                }
                flipped.rewind();
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                bitmap.copyPixelsFromBuffer(flipped);
                return bitmap;
            }
        });
        mRenderHandler.post(task);
        try {
            return task.get(2, TimeUnit.SECONDS);
        } catch (Exception e) {
            Log.e(TAG, "getBitmap", e);
            return null;
        }
    }

    // ---------------------------------------------------------------- settings

    /**
     * Picks the colour filter (CameraFilterTools filter types) and the beauty type
     * (CameraFilterTools.TYPE_BEAUTY_*); the chain is rebuilt on the next frame.
     */
    public void setFilter(int filterType, int beautyType) {
        mFilterType = filterType;
        mBeautyType = beautyType;
        mFilterChanged = true;
    }

    /**
     * Sets one beauty level, 0..100: 1 smoothing, 2 whitening. The levels feed the EX beauty
     * filter, which is rebuilt when in use. Other types (eye, face shape) need face landmarks that
     * this pipeline does not draw with, so they change nothing.
     */
    public void setBeautyParam(int type, int value) {
        float level = Math.max(0, Math.min(100, value)) / 100f;
        switch (type) {
            case 1:
                CameraFilterTools.FILTER_GPU_IMAGE_BILATERAL_EX_SMOOTH = level;
                break;
            case 2:
                CameraFilterTools.FILTER_GPU_IMAGE_BILATERAL_EX_FARI = level;
                break;
            default:
                return;
        }
        if (mBeautyType == CameraFilterTools.TYPE_BEAUTY_BILATERAL_EX) {
            mFilterChanged = true;
        }
    }

    public void setCameraDisplay(IFaceDetect faceDetect) {
        mFaceDetect = faceDetect;
    }

    public void setFaceDetectListener(FaceDetectListener faceDetectListener) {
        mFaceDetectListener = faceDetectListener;
    }

    public void setFaceShowListener(FaceLayer.FaceShowCallback faceShowCallback) {
        mFaceShowCallback = faceShowCallback;
    }

    /**
     * Selects the sticker shown on the face; the face-show listener hears its URL (null for none).
     */
    public void selectFace(StickerBean sticker) {
        FaceLayer.FaceShowCallback callback = mFaceShowCallback;
        if (callback != null) {
            callback.onFaceShow(sticker != null ? sticker.url : null);
        }
    }

    public void setRenderDispatchListener(final RenderDispatchListener listener) {
        mRenderHandler.post(new Runnable() {
            @Override
            public void run() {
                RenderDispatchListener old = mRenderDispatchListener;
                if (mGLReady && old != null && old != listener) {
                    mDummySurface.makeCurrent();
                    old.destroyTexture();
                    old.releaseGL();
                }
                mRenderDispatchListener = listener;
                if (mGLReady && listener != null) {
                    mDummySurface.makeCurrent();
                    listener.prepareGL();
                    if (mVideoWidth > 0) {
                        listener.setOutPutSize(mVideoWidth, mVideoHeight, mSurfaceWidth, mSurfaceHeight);
                    }
                }
            }
        });
    }

    public void destroyDispatchTexture() {
        mRenderHandler.post(new Runnable() {
            @Override
            public void run() {
                RenderDispatchListener dispatch = mRenderDispatchListener;
                if (mGLReady && dispatch != null) {
                    mDummySurface.makeCurrent();
                    dispatch.destroyTexture();
                }
            }
        });
    }

    public void controlEatDetect(boolean isExecuteEatDetect) {
        mEatDetect = isExecuteEatDetect;
    }

    public void controlOutputMirror(boolean isExecuteOutMirror) {
        mOutputMirror = isExecuteOutMirror;
    }

    public void setGameView(boolean gameView) {
        mGameView = gameView;
    }

    public void setCameraOrientation(int orientation) {
        mCameraOrientation = orientation;
    }

    public void setIsFrontCamera(boolean isFront) {
        mIsFront = isFront;
    }

    public void setCameraSwitching(boolean switching) {
        mCameraSwitching = switching;
    }

    /** With the camera off, the head image stands in for the camera picture. */
    public void setCameraOn(boolean cameraOn) {
        mCameraOn = cameraOn;
    }

    /** Preview only: nothing goes to the output or record surfaces. */
    public void setPreviewMode(boolean previewMode) {
        mPreviewMode = previewMode;
    }

    public void setHasSetPreview(boolean hasSetPreview) {
        mHasSetPreview = hasSetPreview;
    }

    public void closeVideoOutput(boolean isClose) {
        mCloseVideoOutput = isClose;
    }

    /** Zooms the camera picture: below 1 shows a smaller part of it, larger. */
    public void setInputScale(float scale) {
        mInputScale = scale;
    }

    /** Back to the unzoomed camera picture. */
    public void restore() {
        mInputScale = 1.0f;
    }

    public void setOutputFps(int fps) {
        mOutputFps = fps;
    }

    public void setMicVol(int vol) {
        mMicVol = vol;
    }

    public void setRemoteInBigView(boolean isRemoteInBigView) {
        mRemoteInBigView = isRemoteInBigView;
    }

    /**
     * Places the local picture's small window on the preview: x and y of its left-top corner and
     * its width, as fractions of the view; the height follows the video's aspect. needSound and
     * needFrame say whether that guest's sound and picture are taken; without the picture the
     * window is removed.
     */
    public void setSmallViewPositionAndSize(float x, float y, float width, boolean needSound, boolean needFrame) {
        if (!needFrame || width <= 0) {
            mSmallViewRect = null;
            return;
        }
        float height = mVideoWidth > 0 && mSurfaceHeight > 0
                ? width * mVideoHeight / mVideoWidth * mSurfaceWidth / mSurfaceHeight : width;
        // Device coordinates: x -1..1 left to right, y 1..-1 top to bottom.
        mSmallViewRect = new RectF(x * 2f - 1f, 1f - y * 2f, (x + width) * 2f - 1f, 1f - (y + height) * 2f);
    }

    public void setIsHost(boolean isHost) {
        mIsHost = isHost;
    }

    public void setBeamType(int beamType) {
        mBeamType = beamType;
    }

    public void setHostId(String hostId) {
        mHostId = hostId;
    }

    public void setLocalIndex(int index) {
        mLocalIndex = index;
    }

    public void setHostIndex(int index) {
        mHostIndex = index;
    }

    public void setWatermarkBmp(Bitmap bitmap, Rect rect) {
        setLayerState(mWatermark, bitmap, rect);
    }

    /** The PK picture, laid over the whole output picture. */
    public void setPkBmp(Bitmap bitmap) {
        setLayerState(mPk, bitmap, null);
    }

    /** The image shown in rect while the camera is off. */
    public void setHeadImg(Bitmap bitmap, Rect rect) {
        setLayerState(mHead, bitmap, rect);
    }

    public void setVolumeImg(Bitmap bitmap, Rect rect) {
        mVolumeBitmap = bitmap;
        mVolumeRect = rect == null ? null : new Rect(rect);
        mVolumeDirty = true;
    }

    public void setSoundAnimation(Bitmap[] bitmaps, Long delay) {
        mSoundBitmaps = bitmaps;
        mSoundDelay = delay != null ? delay : 0L;
        mSoundIndex = -1;
    }

    // ---------------------------------------------------------------- pixel conversions

    /**
     * Converts an RGBA picture (rowStride bytes a row) to I420 (Y plane, then U, then V) or, when
     * semiPlanar is set, to NV12 (Y plane, then interleaved U and V), with BT.601 video-range
     * coefficients; chroma is taken from the top-left pixel of each 2x2 block.
     */
    public static void rgba2I420(ByteBuffer rgba, int rowStride, int width, int height, byte[] dst,
                                 boolean semiPlanar) {
        int frameSize = width * height;
        int chromaWidth = width / 2;
        int uIndex = frameSize;
        int vIndex = frameSize + chromaWidth * (height / 2);
        int base = rgba.position();
        for (int y = 0; y < height; y++) {
            int row = base + y * rowStride;
            for (int x = 0; x < width; x++) {
                int p = row + x * 4;
                int r = rgba.get(p) & 0xff;
                int g = rgba.get(p + 1) & 0xff;
                int b = rgba.get(p + 2) & 0xff;
                dst[y * width + x] = (byte) clamp(((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                if ((y & 1) == 0 && (x & 1) == 0 && x / 2 < chromaWidth && y / 2 < height / 2) {
                    int u = clamp(((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                    int v = clamp(((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                    int c = (y / 2) * chromaWidth + x / 2;
                    if (semiPlanar) {
                        dst[frameSize + c * 2] = (byte) u;
                        dst[frameSize + c * 2 + 1] = (byte) v;
                    } else {
                        dst[uIndex + c] = (byte) u;
                        dst[vIndex + c] = (byte) v;
                    }
                }
            }
        }
    }

    /**
     * Converts an I420 picture with the given plane strides (or, when semiPlanar is set, a Y plane
     * and an interleaved UV plane of uStride bytes a row) to RGBA written from the buffer's
     * position, dstWidth pixels a row, with BT.601 video-range coefficients.
     */
    public static void I4202rgba(ByteBuffer rgba, int width, int height, byte[] src, boolean semiPlanar,
                                 int yStride, int uStride, int vStride, int dstWidth) {
        int ySize = yStride * height;
        int uOffset = ySize;
        int vOffset = ySize + uStride * ((height + 1) / 2);
        int base = rgba.position();
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int yy = (src[y * yStride + x] & 0xff) - 16;
                int u;
                int v;
                if (semiPlanar) {
                    int c = uOffset + (y / 2) * uStride + (x / 2) * 2;
                    u = (src[c] & 0xff) - 128;
                    v = (src[c + 1] & 0xff) - 128;
                } else {
                    u = (src[uOffset + (y / 2) * uStride + x / 2] & 0xff) - 128;
                    v = (src[vOffset + (y / 2) * vStride + x / 2] & 0xff) - 128;
                }
                if (yy < 0) {
                    yy = 0;
                }
                int r = clamp((298 * yy + 409 * v + 128) >> 8);
                int g = clamp((298 * yy - 100 * u - 208 * v + 128) >> 8);
                int b = clamp((298 * yy + 516 * u + 128) >> 8);
                int p = base + (y * dstWidth + x) * 4;
                rgba.put(p, (byte) r);
                rgba.put(p + 1, (byte) g);
                rgba.put(p + 2, (byte) b);
                rgba.put(p + 3, (byte) 0xff);
            }
        }
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : (value > 255 ? 255 : value);
    }
}
