/*
 * Runs a GL pipeline on its own HandlerThread. A producer writes into the Surface from getSurface,
 * and each frame is copied into a pooled 2D texture and framebuffer. In forward play the copy is
 * queued directly; in reverse play it is first cached in timestamp order. Copies are then taken
 * one at a time, gated by the player's playVideoSync. An accepted copy is filtered, overlaid with
 * bitmaps and drawn to an offscreen texture, then shown on every registered SurfaceProcessor's
 * window surface. GL work runs only on the worker, through handler messages or
 * glExecute/glExecuteSync. The display map is shared under a read/write lock, and the
 * mGoonFeedData monitor paces the feeding thread.
 */
package com.ralviria.recordlib.service.model.processor;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

import com.ralviria.recordlib.service.glrecoder.filter.GPUImageFilter;
import com.ralviria.recordlib.service.glrecoder.gles.Drawable2d;
import com.ralviria.recordlib.service.glrecoder.gles.EglCore;
import com.ralviria.recordlib.service.glrecoder.gles.FullFrameRect;
import com.ralviria.recordlib.service.glrecoder.gles.GlUtil;
import com.ralviria.recordlib.service.glrecoder.gles.Texture2dProgram;
import com.ralviria.recordlib.service.glrecoder.gles.WindowSurface;
import com.ralviria.recordlib.service.glrecoder.util.TextureRotationUtil;
import com.ralviria.recordlib.service.model.base.Frame;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class GLRenderer extends BaseProcessor implements SurfaceTexture.OnFrameAvailableListener, Handler.Callback, SurfaceProcessor {
    private final static String TAG = "GLRenderer";
    private float[] mOffscreenMatrix = new float[16];
    /**
     * Set to true by doInitEGL on the worker while holding mEglInitLock, and read by onStart once
     * its wait returns.
     */
    private boolean mEglInitOK;
    private final Object mEglInitLock = new Object();
    private EglCore mEglCore;

    /**
     * Render target for the filter and bitmap overlays; doDisplay samples this texture for every
     * display.
     */
    private int mOffscreenTexture;
    private int mOffscreenFrameBuffer;

    private FullFrameRect mFullScreen;
    private FullFrameRect mFullScreenExternal;

    private SurfaceTexture mInputSurfaceTexture;
    private Surface mInputSurface;
    /**
     * External OES texture that mInputSurfaceTexture latches producer frames into.
     */
    private int mInputTexture;
    /**
     * The copy target for the next frame; createCopyTexture replaces it after every frame, so a
     * queued copy is never overwritten.
     */
    private int mInputTextureCopy;
    private int mInputTextureCopyFrameBuffer;
    private float[] mInputTextureMatrix = new float[16];
    private GPUImageFilter mFilter;
    private FilterType mFilterType = FilterType.FILTER_NONE;

    private HandlerThread mWorkerThread;
    private Handler mHandler;

    /**
     * Window surface over a SurfaceTexture(0); drawFrame makes it current so that offscreen
     * drawing has a surface even with no displays registered.
     */
    private WindowSurface mDummySurface;
    private SurfaceTexture mDummySurfaceTexture;
    /**
     * Last timestamp passed to onSurfaceUpdated; doFrame stamps the next copied frame with it, and
     * doDisplayOnce redisplays with it.
     */
    private long mFrameTimestamp = 0L;
    /**
     * Monitor that waitGoonFeedData and notifyGoonFeedData use to block and release the thread
     * feeding frames.
     */
    public Object mGoonFeedData = new Object();

    /**
     * Capacity of the copy and recycle queues. For the priority cache it is only the initial
     * capacity, because that queue grows.
     */
    private final int MAX_QUEUE_SIZE = 40;

    /**
     * Copies ready to be played, in arrival order.
     */
    private LinkedBlockingQueue<TextureWrapper> mCopyTextures = null;
    /**
     * Pool of spare texture/framebuffer pairs that createCopyTexture draws from before it
     * allocates new ones.
     */
    private LinkedBlockingQueue<TextureWrapper> mRecycleTextures = null;
    /**
     * Reverse-play cache ordered by mTextureComparator, so poll returns the largest timestamp
     * first.
     */
    private PriorityBlockingQueue<TextureWrapper> mTempCacheTextures;
    /**
     * Timestamp of the previous copy added in reverse mode; a smaller new timestamp triggers a
     * flush of the cache.
     */
    private long mLastTextureTime;
    /**
     * Second window surface, made current before each frame is copied; it is backed by
     * mCopyDummyTexture.
     */
    private WindowSurface mCopyDummySurface;
    private SurfaceTexture mCopyDummySurfaceTexture;
    private int mCopyDummyTexture = -1;

    /**
     * A copied frame: a 2D texture, the framebuffer attached to it, and its timestamp. Ownership
     * moves among the three queues and the current copy target.
     */
    final class TextureWrapper {
        int texture;
        long timestamp;
        int frameBuffer;

    }

    /**
     * Must be set before frames arrive, because doFrame and addTextureToQueue dereference it
     * without a null check.
     */
    private Mp4InputProcessor mPlayController = null;

    /**
     * Displays keyed by processor. A DisplayInfo's window surface and drawable start as null and
     * are created by doDisplay on first use.
     */
    private HashMap<SurfaceProcessor, DisplayInfo> mDisplays = new HashMap<SurfaceProcessor, DisplayInfo>();
    private ReentrantReadWriteLock mDisplaysLock = new ReentrantReadWriteLock();

    private int mOffscreenWidth;
    private int mOffscreenHeight;
    /**
     * A value that is not a multiple of 180 makes doFrame consider replacing the producer's
     * texture transform.
     */
    private int mRotationDegrees;

    /**
     * Four corners ordered as a triangle strip covering clip space, passed to the filter for its
     * full-screen draw.
     */
    private FloatBuffer mFullScreenVerts;
    private FloatBuffer mFullScreenTexs;

    /**
     * Overlays kept sorted by zOrder, so drawFrame paints lower values first and higher values on
     * top.
     */
    private ArrayList<BitmapRenderInfo> mBitmapItems = new ArrayList<BitmapRenderInfo>();
    /**
     * Name lookup into mBitmapItems; both collections are changed together by the add and remove
     * paths.
     */
    private HashMap<String, BitmapRenderInfo> mBitmapItemsNameIndex = new HashMap<String, BitmapRenderInfo>();
    public GLRenderer(int width, int height) {
        this(width, height, 0);
    }

    public GLRenderer(int width, int height, int angle) {
        super(5);

        mOffscreenWidth = width;
        mOffscreenHeight = height;
        mRotationDegrees = angle;

        Matrix.setIdentityM(mOffscreenMatrix, 0);
        Matrix.scaleM(mOffscreenMatrix, 0, 2.0f / mOffscreenWidth, 2.0f / mOffscreenHeight, 1.0f);
        Matrix.translateM(mOffscreenMatrix, 0, -1.0f, -1.0f, 0.0f);

        // 4 vertices × 2 floats × 4 bytes = 32 bytes, in a direct native-order buffer so GL can
        // read it.
        mFullScreenVerts = ByteBuffer.allocateDirect(4 * 2 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        mFullScreenVerts.put(new float[]{
                -1.0f, -1.0f,
                +1.0f, -1.0f,
                -1.0f, +1.0f,
                +1.0f, +1.0f,
        }).position(0);
        mFullScreenTexs = ByteBuffer.allocateDirect(TextureRotationUtil.TEXTURE_NO_ROTATION_NEW.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        mFullScreenTexs.put(TextureRotationUtil.TEXTURE_NO_ROTATION_NEW).position(0);

    }

    public void setPlayerController(Mp4InputProcessor controller) {
        mPlayController = controller;
    }

    @Override
    protected void onStart() {
        // A new worker thread is created on every start; every EGL and GL call of this class runs
        // on it.
        mWorkerThread = new HandlerThread("GLRenderer.Worker");
        mWorkerThread.start();
        mHandler = new Handler(mWorkerThread.getLooper(), this);
        // The caller blocks until doInitEGL notifies on the worker thread. Notify is reached at
        // the end of init, whether it succeeded or failed. If the wait is interrupted, mEglInitOK is still false
        // and start is reported as failed.
        synchronized (mEglInitLock) {
            // Cleared before the init message is posted, so a true left over from an earlier run
            // cannot be mistaken for success.
            mEglInitOK = false;
            mHandler.sendEmptyMessage(MSG_INIT_EGL);
            try {
                mEglInitLock.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        if (mEglInitOK) {
            super.onStart();
        } else {
            super.onStartFailed(0, "EGL init failed.");
        }
    }

    @Override
    protected void onStop() {
        Log.e("#goon", "onStop()" + Log.getStackTraceString(new Throwable()));
        // mHandler is null if start never ran or stop already ran, and in that case teardown is
        // skipped.
        if (null != mHandler) {
            // Queued ahead of quitSafely, which still handles messages already queued, so
            // doUninitEGL runs before the looper ends.
            mHandler.sendEmptyMessage(MSG_UNINIT_EGL);

            mWorkerThread.quitSafely();
            try {
                // Waits at most 2 s; if teardown takes longer, onStop carries on anyway and drops
                // the references.
                mWorkerThread.join(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mHandler = null;
            mWorkerThread = null;
        }
        super.onStop();
    }

    @Override
    public Surface getSurface() {
        // Null until doInitEGL has run on the worker.
        return mInputSurface;
    }

    @Override
    public int getWidth() {
        return mOffscreenWidth;
    }

    @Override
    public int getHeight() {
        return mOffscreenHeight;
    }

    @Override
    public void addFrameListener(Frame.Listener listener) {
        super.addFrameListener(listener);

        // A listener that is also a SurfaceProcessor becomes a display target. A second add for
        // the same processor keeps the existing entry and its surface.
        if (null != listener && listener instanceof SurfaceProcessor) {
            DisplayInfo info = new DisplayInfo();
            info.processor = (SurfaceProcessor) listener;
            info.surface = null;
            info.drawable2d = null;

            mDisplaysLock.writeLock().lock();
            if (!mDisplays.containsKey(info.processor)) {
                mDisplays.put(info.processor, info);
            }
            mDisplaysLock.writeLock().unlock();
        }
    }

    /**
     * Callers must hold mDisplaysLock.
     */
    private DisplayInfo getSurfaceDisplayInfo(SurfaceProcessor processor) {
        if (mDisplays.containsKey(processor)) {
            return mDisplays.get(processor);
        }
        return null;
    }

    /**
     * Redraws the current offscreen texture onto a single display, on the worker, blocking until
     * done. The first lookup avoids a GL round trip for unknown processors, and doDisplay accepts
     * the null it may get if the entry was removed in between.
     */
    public void doDisplayOnce(final SurfaceProcessor processor) {
        if (processor == null) {
            return;
        }
        mDisplaysLock.readLock().lock();
        boolean known = getSurfaceDisplayInfo(processor) != null;
        mDisplaysLock.readLock().unlock();
        if (!known) {
            return;
        }
        this.glExecuteSync(new Runnable() {
            @Override
            public void run() {
                mDisplaysLock.readLock().lock();
                try {
                    doDisplay(getSurfaceDisplayInfo(processor), mFrameTimestamp);
                } finally {
                    mDisplaysLock.readLock().unlock();
                }
            }
        });

    }

    @Override
    public void removeFrameListener(Frame.Listener listener) {
        super.removeFrameListener(listener);

        // Under the write lock, so no doDisplay, which holds the read lock, can be using the entry
        // while its window surface is released.
        if (null != listener && listener instanceof SurfaceProcessor) {
            mDisplaysLock.writeLock().lock();
            DisplayInfo info = mDisplays.get(listener);
            if (null != info) {
                if (null != info.surface) {
                    info.surface.release();
                    info.surface = null;
                }
                if (null != info.drawable2d) {
                    info.drawable2d = null;
                }
                if (null != info.processor) {
                    info.processor = null;
                }

            }
            mDisplays.remove(listener);
            mDisplaysLock.writeLock().unlock();
        }
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        Log.d(TAG, " surfaceTexture = " + surfaceTexture + " mInputSurfaceTexture = " + mInputSurfaceTexture + "  ");
        if (surfaceTexture != null && surfaceTexture.equals(mInputSurfaceTexture)) {
            if (null != mHandler) {
                mHandler.sendEmptyMessage(MSG_NEW_FRAME);
            } else {
                this.notifyGoonFeedData();
            }
        } else {
            this.notifyGoonFeedData();
        }

    }

    /**
     * The order matters: a current surface must exist before any GL call, and the queues must
     * exist before createInputSurface, because createCopyTexture reads mRecycleTextures. The
     * notify comes last; if any step throws, handleMessage notifies without setting mEglInitOK.
     */
    private void doInitEGL() {
        mEglCore = new EglCore(null, 3);
        mDummySurfaceTexture = new SurfaceTexture(0);
        mDummySurface = new WindowSurface(mEglCore, mDummySurfaceTexture);
        mDummySurface.makeCurrent();

        // Queues are created only when absent, so a restart reuses the queues emptied by the
        // previous teardown.
        synchronized (GLRenderer.this) {
            if (null == mCopyTextures) {
                //利用有界阻塞队列，进行生产者和消费者的模型，
                mCopyTextures = new LinkedBlockingQueue<>(MAX_QUEUE_SIZE);
            }

            if (null == mRecycleTextures) {
                mRecycleTextures = new LinkedBlockingQueue<>(MAX_QUEUE_SIZE);
            }
            //建议：不推荐，因为无法控制队列大小
            if (mTempCacheTextures == null) {
                mTempCacheTextures = new PriorityBlockingQueue<TextureWrapper>(MAX_QUEUE_SIZE, mTextureComparator);
            }

        }

        mCopyDummyTexture = createDefaultTexture(mOffscreenWidth, mOffscreenHeight);
        mCopyDummySurfaceTexture = new SurfaceTexture(mCopyDummyTexture);
        mCopyDummySurface = new WindowSurface(mEglCore, mCopyDummySurfaceTexture);

        createInputSurface();
        createOffscreen();
        mFullScreen = new FullFrameRect(new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_2D));
        mFullScreenExternal = new FullFrameRect(new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_EXT));

        // With mFilterType already FILTER_NONE, this only creates the filter when none exists.
        doSetFilter(FilterType.FILTER_NONE);

        // Blending uses premultiplied alpha: result = src + dst × (1 − srcAlpha). The red clear
        // colour set here lasts only until doFrame sets its own, since both share one context.
        doFrameGLSettings();

        synchronized (mEglInitLock) {
            mEglInitOK = true;
            mEglInitLock.notify();
        }
    }

    /**
     * Runs on the worker. GL objects are deleted while the context is still current; then the
     * surfaces and finally EglCore are released. The cached copies are drained last, and because
     * this is the worker thread, glExecuteSync runs that inline.
     */
    private void doUninitEGL() {
        doRemoveAllBitmaps();

        destroyFilter();
        destroyOffscreen();

        destroyInputSurface();

        mEglCore.makeNothingCurrent();
        mDummySurface.release();
        mDummySurface = null;
        mDummySurfaceTexture.release();
        mDummySurfaceTexture = null;

        destroyDisplayInfos();

        mCopyDummySurface.release();
        mCopyDummySurface = null;
        mCopyDummySurfaceTexture.release();
        mCopyDummySurfaceTexture = null;

        mEglCore.release();
        mEglCore = null;
        mEglInitOK = false;

        destoryCacheTexture();
    }

    private void createOffscreen() {
        mOffscreenTexture = createDefaultTexture(mOffscreenWidth, mOffscreenHeight);
        mOffscreenFrameBuffer = createFrameBuffer(mOffscreenTexture);
    }

    private void destroyOffscreen() {
        if (mOffscreenFrameBuffer > 0) {
            deleteFrameBuffer(mOffscreenFrameBuffer);
            mOffscreenFrameBuffer = 0;
        }
        if (mOffscreenTexture > 0) {
            deleteTexture(mOffscreenTexture);
            mOffscreenTexture = 0;
        }
    }

    /**
     * The Surface wrapping this SurfaceTexture is what getSurface hands to the producer, and frame
     * callbacks come back to onFrameAvailable. The first copy target is prepared here too.
     */
    private void createInputSurface() {
        mInputTexture = createExternalTexture();
        mInputSurfaceTexture = new SurfaceTexture(mInputTexture);
        mInputSurfaceTexture.setOnFrameAvailableListener(this);
        mInputSurface = new Surface(mInputSurfaceTexture);

        createCopyTexture();
    }

    private void destroyInputSurface() {
        if (null != mInputSurface) {
            mInputSurface.release();
            mInputSurface = null;
        }
        if (null != mInputSurfaceTexture) {
            // Detached from the context before release, and each handle is zeroed so a repeated
            // call skips it.
            mInputSurfaceTexture.detachFromGLContext();
            mInputSurfaceTexture.release();
            mInputSurfaceTexture = null;
        }
        if (mInputTexture != 0) {
            deleteTexture(mInputTexture);
            mInputTexture = 0;
        }

        if (mInputTextureCopyFrameBuffer > 0) {
            deleteFrameBuffer(mInputTextureCopyFrameBuffer);
            mInputTextureCopyFrameBuffer = 0;
        }

        if (mInputTextureCopy > 0) {
            deleteTexture(mInputTextureCopy);
            mInputTextureCopy = 0;
        }
    }

    private int createTexture(boolean external, int width, int height) {
        return GlUtil.createTexture(external, width, height);
    }

    private int createExternalTexture() {
        return createTexture(true, 0, 0);
    }

    private int createDefaultTexture(int width, int height) {
        return createTexture(false, width, height);
    }

    private void deleteTexture(int texture) {
        GlUtil.deleteTexture(texture);
    }

    /**
     * Rewinds because copyPixelsToBuffer leaves the position at the end. The buffer must hold
     * width × height × 4 bytes of RGBA.
     */
    private void uploadTexture(int texture, int width, int height, ByteBuffer buffer) {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GlUtil.checkGlError("glBindTexture");
        buffer.rewind();
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0,
                GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
        GlUtil.checkGlError("glTexImage2D");
    }

    /**
     * Texture 0 gives back a framebuffer with nothing attached. Otherwise the texture becomes
     * colour attachment 0, and the default framebuffer is rebound so later draws do not land in it
     * by accident.
     */
    private int createFrameBuffer(int texture) {
        int[] args = new int[1];
        GLES20.glGenFramebuffers(args.length, args, 0);
        GlUtil.checkGlError("glGenFramebuffers");
        int frameBuffer = args[0];
        if (texture > 0) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer);
            GlUtil.checkGlError("glBindFramebuffer " + frameBuffer);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                    GLES20.GL_TEXTURE_2D, texture, 0);
            GlUtil.checkGlError("glFramebufferTexture2D");
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            GlUtil.clearGlError("glBindFramebuffer");
        }
        return frameBuffer;
    }

    private void deleteFrameBuffer(int frameBuffer) {
        int[] args = new int[1];
        args[0] = frameBuffer;
        GLES20.glDeleteFramebuffers(args.length, args, 0);
        GlUtil.clearGlError("glDeleteFramebuffers");
    }

    private void destroyFilter() {
        if (null != mFilter) {
            mFilter.destroy();
            mFilter = null;
        }
        // Leaves the type null, which doSetFilter then turns back into FILTER_NONE before
        // recreating the filter.
        mFilterType = null;
    }

    private void destroyDisplayInfos() {
        mDisplaysLock.writeLock().lock();
        // Releases each display's window surface but leaves the caller-owned Surface alone; then
        // the map is cleared.
        for (DisplayInfo info : mDisplays.values()) {
            if (null != info.surface) {
                info.surface.release();
            }
        }
        mDisplays.clear();
        mDisplaysLock.writeLock().unlock();
    }

    /**
     * Depth and culling are off because every draw is a flat quad.
     */
    private void doFrameGLSettings() {
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        GLES20.glDisable(GLES20.GL_CULL_FACE);
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        GLES20.glClearColor(1.0f, 0.0f, 0.0f, 1.0f);
    }

    /**
     * Reverse mode collects copies in the priority cache. When a timestamp goes backwards, e.g. 0
     * arriving after 19 while frames 10..19 are cached, and more than 2 are cached, the cache is
     * flushed to mCopyTextures first, and the new copy starts the next batch.
     */
    private void addTextureToQueue(final int tex, final long ts, final int frameBuffer) {
        final TextureWrapper textureWrapper = new TextureWrapper();
        textureWrapper.texture = tex;
        textureWrapper.timestamp = ts;
        textureWrapper.frameBuffer = frameBuffer;

        // Checked on every frame, so the direction can change between frames.
        if (mPlayController.mPlayerController.isReverse()) {
            Log.d(TAG, "addTextureToQueue isReverse textureWrapper.mTs " + textureWrapper.timestamp + " mTempCacheTextures.size " + mTempCacheTextures.size() + "  " + mRecycleTextures.size() + "  " + mCopyTextures.size() + " thread " + Thread.currentThread().getName());
            if (textureWrapper.timestamp < mLastTextureTime) {
                if (mTempCacheTextures.size() > 2) {
                    reactiveCacheTempTextures();
                }
            }
            mTempCacheTextures.offer(textureWrapper);
            mLastTextureTime = textureWrapper.timestamp;
        } else {

            mCopyTextures.offer(textureWrapper);
        }
        /*队列满的时候，不add,offer返回false*/

    }

    /**
     * Drains the cache newest-first and rewrites each timestamp as final frame time minus
     * timestamp. For example, with a final time of 10000, cached 9000 and 8000 become 1000 and
     * then 2000, so output times rise. Copies the full copy queue refuses go back to the pool, or
     * are deleted if the pool is full.
     */
    public void reactiveCacheTempTextures() {
        glExecuteSync(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, " reactiveCacheTempTextures " + "mTempCacheTextures.size = " + mTempCacheTextures.size());

                Log.d(TAG, " reactiveCacheTempTextures " + "mCopyTextures.size = " + mCopyTextures.size());
                while (mTempCacheTextures != null && !mTempCacheTextures.isEmpty()) {
                    TextureWrapper textureWrapper = mTempCacheTextures.poll();
                    Log.d(TAG, "reactiveCacheTempTextures mPlayController.mPlayerController.mVideoFinalFrameTime==   " + mPlayController.mPlayerController.mVideoFinalFrameTime);
                    textureWrapper.timestamp = mPlayController.mPlayerController.mVideoFinalFrameTime - textureWrapper.timestamp;
                    Log.d(TAG, "reactiveCacheTempTextures textureWrapper.mTs==   " + textureWrapper.timestamp);
                    if (!mCopyTextures.offer(textureWrapper)) {
                        recycleOrDestroyTextureWrapper(textureWrapper);
                    }

                }
            }
        });

    }


    /**
     * Uses add, so a full pool of 40 raises IllegalStateException instead of deleting the texture
     * the way recycleOrDestroyTextureWrapper does.
     */
    private void recycleTextureWrapper(TextureWrapper textureWrapper) {
        if (textureWrapper != null) {
            mRecycleTextures.add(textureWrapper);
        }
    }

    private void recycleOrDestroyTextureWrapper(TextureWrapper textureWrapper) {
        if (!mRecycleTextures.offer(textureWrapper)) {
            destoryTextureWrapper(textureWrapper);
        }
    }

    /**
     * Takes a pooled pair when one exists; otherwise it allocates an offscreen-sized texture with
     * an attached framebuffer.
     */
    private void createCopyTexture() {

        if (mRecycleTextures.isEmpty()) {
            mInputTextureCopy = createDefaultTexture(mOffscreenWidth, mOffscreenHeight);
            mInputTextureCopyFrameBuffer = createFrameBuffer(mInputTextureCopy);
        } else {
            TextureWrapper wrapper = mRecycleTextures.poll();
            mInputTextureCopy = wrapper.texture;
            mInputTextureCopyFrameBuffer = wrapper.frameBuffer;
        }
        Log.d(TAG, "generateTextrue createCopyTexture mInputTextureCopy = " + mInputTextureCopy + "  mInputTextureCopyFrameBuffer = " + mInputTextureCopyFrameBuffer);
    }

    /**
     * Asks the player whether the copy's timestamp should be shown, wrapping it in a video Frame.
     * It returns false for a null copy, or when this processor is not working, without asking the
     * player.
     */
    private boolean playControllerSync(TextureWrapper textureWrapper) {

        if (textureWrapper == null) {
            return false;
        }
        Frame frame = new Frame();
        frame.streamType(Frame.StreamType.VIDEO);
        frame.timeStamp(textureWrapper.timestamp);
        boolean should_play = false;
        long startTime = 0;
        long endTime = 0;
        Log.d(TAG, " consumeLastSomeTexturesBegin Wait" + " mTs = " + textureWrapper.timestamp + " waitTime = ");
        if (isWorking()) {
            startTime = System.currentTimeMillis();
            should_play = mPlayController.playVideoSync(frame);
            endTime = System.currentTimeMillis();
        }
        return should_play;
    }

    /**
     * Plays at most one queued copy on the worker. A declined copy goes back to the pool, or is
     * deleted if the pool is full.
     */
    public void consumeLastSomeTextures() {
        glExecuteSync(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, " consumeLastSomeTextures " + " mCopyTextures.size() = " + mCopyTextures.size());
                TextureWrapper textureWrapper = pollCopyTextureFromQueue();
                if (textureWrapper == null) {
                    return;
                }
                boolean should_play = playControllerSync(textureWrapper);
                Log.d(TAG, " consumeLastSomeTextures " + "clearAll textureWrapper.mTs  = " + textureWrapper.timestamp);
                if (should_play) {
                    drawFrame(textureWrapper);
                } else {
                    recycleOrDestroyTextureWrapper(textureWrapper);
                }
            }


        });
    }

    /**
     * Flushes the reverse cache and then plays every queued copy in order. A copy the player
     * declines is not drawn and is returned to the pool.
     */
    public void consumeLastSomeTexturesAndReactiveCache() {
        glExecuteSync(new Runnable() {
            @Override
            public void run() {
                // Already on the worker, so the nested glExecuteSync runs inline, and the flushed
                // copies are queued before the loop starts.
                reactiveCacheTempTextures();
                while (!isTextureCacheEmpty()) {
                    Log.d(TAG, "consumeLastSomeTexturesAndReactiveCache consumeLastSomeTextures " + " mCopyTextures.size() = " + mCopyTextures.size());
                    TextureWrapper textureWrapper = pollCopyTextureFromQueue();
                    /*notifyAudio*/mPlayController.mPlayerController.playAudioNotify();

                    boolean should_play = playControllerSync(textureWrapper);
                    Log.d(TAG, "consumeLastSomeTexturesAndReactiveCache consumeLastSomeTextures " + "clearAll textureWrapper.mTs  = " + textureWrapper.timestamp);
                    if (should_play) {
                        drawFrame(textureWrapper);
                    } else {
                        recycleOrDestroyTextureWrapper(textureWrapper);
                    }
                }
            }


        });
    }

    private TextureWrapper pollCopyTextureFromQueue() {
        Log.d(TAG, "pollCopyTextureFromQueue mCopyTextures size " + mCopyTextures.size());
        // Returns null when the queue is empty.
        return mCopyTextures.poll();
    }

    private void destoryTextureWrapper(TextureWrapper textureWrapper) {
        // Handles are zeroed after deletion. The >= 0 tests let a handle of 0 through, which GL
        // ignores on delete.
        if (textureWrapper.frameBuffer >= 0) {
            deleteFrameBuffer(textureWrapper.frameBuffer);
            textureWrapper.frameBuffer = 0;
        }
        if (textureWrapper.texture >= 0) {
            deleteTexture(textureWrapper.texture);
            textureWrapper.texture = 0;
        }
    }

    /**
     * Drops pending frame messages and returns every cached and queued copy to the recycle pool
     * without deleting GL objects, so that they can be reused after a seek or a direction change.
     * Copies the full pool cannot take have their GL objects deleted.
     */
    public void recycleTextures() {
        glExecuteSync(new Runnable() {
            @Override
            public void run() {
                // Frame messages already posted are dropped, so frames waiting for them are not
                // copied.
                mHandler.removeMessages(MSG_NEW_FRAME);
                // The dropped messages would have woken the feeder, so it is woken here instead.
                notifyGoonFeedData();
                for (TextureWrapper textureWrapper : mTempCacheTextures) {
                    recycleOrDestroyTextureWrapper(textureWrapper);
                }
                for (TextureWrapper textureWrapper : mCopyTextures) {
                    recycleOrDestroyTextureWrapper(textureWrapper);
                }
                // Iterating does not remove anything, so both queues are cleared once their copies
                // have been handed on.
                mTempCacheTextures.clear();
                mCopyTextures.clear();
            }
        });
    }

    public void removeMessages(int which) {
        mHandler.removeMessages(which);
    }

    /**
     * Deletes the GL objects of every queued, pooled and cached copy. The current copy target is
     * left to destroyInputSurface.
     */
    private void destoryCacheTexture() {
        glExecuteSync(new Runnable() {
            @Override
            public void run() {
                while (mCopyTextures != null && !mCopyTextures.isEmpty()) {
                    TextureWrapper textureWrapper = mCopyTextures.poll();
                    destoryTextureWrapper(textureWrapper);
                }
                while (mRecycleTextures != null && !mRecycleTextures.isEmpty()) {
                    TextureWrapper textureWrapper = mRecycleTextures.poll();
                    destoryTextureWrapper(textureWrapper);
                }
                while (mTempCacheTextures != null && !mTempCacheTextures.isEmpty()) {
                    TextureWrapper textureWrapper = mTempCacheTextures.poll();
                    destoryTextureWrapper(textureWrapper);
                }

            }
        });
    }

    /**
     * Only the play queue is checked; copies still in the reverse cache do not count. It returns
     * true before init.
     */
    public boolean isTextureCacheEmpty() {
        if (mCopyTextures != null) {
            return mCopyTextures.isEmpty();
        }
        return true;
    }

    /**
     * Per-frame path: latch the producer frame, copy it into the current copy target, queue it,
     * play at most one queued copy, then prepare a new target and wake the feeder.
     */
    private void doFrame() {
        if (mInputSurfaceTexture == null) {
            this.notifyGoonFeedData();
            return;
        }
        // Must run on the thread whose context the SurfaceTexture is attached to, which is the
        // worker here.
        mInputSurfaceTexture.updateTexImage();
        mInputSurfaceTexture.getTransformMatrix(mInputTextureMatrix);
        // For 90 or 270 degrees, a non-zero element 0 means the producer's transform does not
        // already swap axes. It is then replaced by a rotation of −degrees about the texture
        // centre, with a vertical flip, so the copy comes out upright.
        if (mRotationDegrees % 180 != 0) {
            if (Math.abs(mInputTextureMatrix[0]) > 0.001f) {
                Matrix.setIdentityM(mInputTextureMatrix, 0);
                Matrix.translateM(mInputTextureMatrix, 0, 0.5f, 0.5f, 0.0f);
                Matrix.rotateM(mInputTextureMatrix, 0, -mRotationDegrees, 0.0f, 0.0f, 1.0f);
                Matrix.scaleM(mInputTextureMatrix, 0, 1.0f, -1.0f, 1.0f);
                Matrix.translateM(mInputTextureMatrix, 0, -0.5f, -0.5f, 0.0f);
            }
        }
        Log.d(TAG, " doFrame " + " mFrameTimestamp = " + mFrameTimestamp + " chazhi " + (mFrameTimestamp - mLastFrameTime));
        mLastFrameTime = mFrameTimestamp;
        mCopyDummySurface.makeCurrent();

        GLES20.glViewport(0, 0, mOffscreenWidth, mOffscreenHeight);
        // The framebuffer binding, not the current window surface, decides where this draw lands.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mInputTextureCopyFrameBuffer);
        // Green shows wherever the copy draw leaves pixels uncovered.
        GLES20.glClearColor(0.0f, 1.0f, 0.0f, 1.0f);
        GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_COLOR_BUFFER_BIT);
        mFullScreenExternal.drawFrame(mInputTexture, mInputTextureMatrix, null, null, null);
        mCopyDummySurface.swapBuffers();
        Log.d(TAG, "generateTextrue mCopyTextures.size() == " + mCopyTextures.size() + " mRecycleTextures.size() = " + mRecycleTextures.size());
        // The copy is stamped with the timestamp last reported through onSurfaceUpdated.
        addTextureToQueue(mInputTextureCopy, mFrameTimestamp, mInputTextureCopyFrameBuffer);

        // Take one queued copy; draw it if the player wants it, otherwise return it to the pool
        if (mCopyTextures.size() > 0) {
            /*notifyAudio*/mPlayController.mPlayerController.playAudioNotify();
            TextureWrapper textureWrapper = pollCopyTextureFromQueue();
            boolean should_play = playControllerSync(textureWrapper);
            if (should_play) {
                drawFrame(textureWrapper);
            } else {
                recycleTextureWrapper(textureWrapper);
            }
        }
        // A fresh target is needed because the copy just queued may still be waiting in a queue.
        createCopyTexture();
        this.notifyGoonFeedData();


    }

    /**
     * Draws a copy through the filter into the offscreen framebuffer, overlays the bitmaps, shows
     * the result on every display, notifies listeners, and returns the copy to the pool.
     */
    private void drawFrame(TextureWrapper textureWrapper) {
        // A timestamp that goes backwards is only logged; the frame is still drawn.
        if (textureWrapper.timestamp < lastStartTime) {
            Log.d(TAG, " checkFramePts " + " 新帧时间 < 上一个帧的时间 mTs = " + textureWrapper.timestamp + "  lastStartTime = " + lastStartTime);

        }
        lastStartTime = textureWrapper.timestamp;
        // The dummy surface is made current so the offscreen pass works even when no display
        // surface exists yet.
        mDummySurface.makeCurrent();

        GLES20.glViewport(0, 0, mOffscreenWidth, mOffscreenHeight);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mOffscreenFrameBuffer);
        GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_COLOR_BUFFER_BIT);
        mFilter.setTargetFrameBuffer(mOffscreenFrameBuffer);
        Log.d(TAG, "CheckTexture doFrame mTexture = " + textureWrapper.texture + " mFrameBuffer " + textureWrapper.frameBuffer + " pts = " + textureWrapper.timestamp);
        mFilter.onDraw(textureWrapper.texture, mFullScreenVerts, mFullScreenTexs);
        for (BitmapRenderInfo bitmapInfo : mBitmapItems) {
            // Overlays without a texture are skipped.
            if (bitmapInfo.texname > 0) {
                mFullScreen.drawFrame(bitmapInfo.texname, null, bitmapInfo.drawable2d, null, null);
            }
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        mDisplaysLock.readLock().lock();
        for (DisplayInfo info : mDisplays.values()) {
            doDisplay(info, textureWrapper.timestamp);
        }
        mDisplaysLock.readLock().unlock();

        // Listeners receive Frame.SURFACE rather than pixel data; the image is in
        // mOffscreenTexture.
        notifyFrameListeners(Frame.SURFACE);

        // Returned with add, so a drawn copy becomes the next copy target.
        recycleTextureWrapper(textureWrapper);

    }

    /**
     * Only used in doFrame's log of the gap between frames.
     */
    long mLastFrameTime = 0;
    /**
     * Timestamp of the last drawn copy, kept for the order check in drawFrame.
     */
    long lastStartTime = 0;

    /**
     * Creates the window surface on first use. If that fails, the processor gets onSurfaceFailed
     * and creation is retried on the next call, because info.surface stays null. The drawable is
     * computed once and kept until the entry is removed.
     */
    private void doDisplay(DisplayInfo info, long timestamp) {
        if (null != info && null != info.processor) {
            SurfaceProcessor processor = info.processor;
            Surface surface = processor.getSurface();
            int width = processor.getWidth();
            int height = processor.getHeight();

            if (null != surface && width > 0 && height > 0) {
                if (info.surface == null) {
                    try {
                        info.surface = new WindowSurface(mEglCore, surface, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                        info.surface = null;
                    }
                    info.drawable2d = null;
                }

                if (null == info.surface) {
                    if (null != info.processor) {
                        info.processor.onSurfaceFailed();
                    }
                    return;
                }

                // The destination is the whole display, and the offscreen content is
                // centre-cropped by getTexRect to fill it without stretching.
                if (null == info.drawable2d) {
                    info.drawable2d = createDrawable2d(
                            width, height,
                            mOffscreenWidth, mOffscreenHeight,
                            false, false,
                            width, height,
                            0, 0,
                            true, true
                    );
                }

                info.surface.makeCurrent();
                GLES20.glViewport(0, 0, width, height);
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                mFullScreen.drawFrame(mOffscreenTexture, null, info.drawable2d, null, null);
                // The timestamp is passed to EGL unchanged. The processor is told before the swap,
                // so it sees the timestamp of the frame about to be presented.
                info.surface.setPresentationTime(timestamp);
                if (null != info.processor) {
                    info.processor.onSurfaceUpdated(timestamp);
                }
                info.surface.swapBuffers();

            }
        }
    }

    /**
     * Returns the texture-space crop, with y up (top = 1, bottom = 0), that fills the surface
     * while keeping the aspect ratio. For example, texture 1920×1080 on surface 1080×1080:
     * surfWidthAtHeight = 1920 > 1080, widthRatio = (1 − 0.5625) / 2 = 0.21875, giving left
     * 0.21875 and right 0.78125.
     */
    private static RectF getTexRect(int texWidth, int texHeight, int surfWidth, int surfHeight) {
        RectF texRect = new RectF(0.0f, 1.0f, 1.0f, 0.0f);
        float aspect = (float) texWidth / texHeight;
        int surfWidthAtHeight = Math.round(surfHeight * aspect);
        if (surfWidthAtHeight > surfWidth) {
            float widthRatio = (1.0f - (float) surfWidth / surfWidthAtHeight) / 2.0f;
            texRect.left = widthRatio;
            texRect.right = 1.0f - widthRatio;
        } else if (surfWidthAtHeight < surfWidth) {
            float heightRatio = (1.0f - (float) surfWidthAtHeight / surfWidth) / 2.0f;
            texRect.top = 1.0f - heightRatio;
            texRect.bottom = heightRatio;
        }
        return texRect;
    }

    /**
     * Maps a y-down surface pixel into content pixels by undoing the crop. height() is bottom −
     * top, which is negative, so a larger y moves down the texture. For example, texture 1920×1080
     * on 1080×1080: (540, 540) becomes (960, 540), and (0, 0) becomes (420, 0).
     */
    public static void mapSurfacePoint(final int texWidth, final int texHeight,
                                       final int surfWidth, final int surfHeight,
                                       final PointF point) {
        if (null != point) {
            RectF texRect = getTexRect(texWidth, texHeight, surfWidth, surfHeight);

            float scaleX = texRect.width() / surfWidth;
            float scaleY = texRect.height() / surfHeight;
            float xX = texRect.left + point.x * scaleX;
            float xY = texRect.top + point.y * scaleY;

            // mirror Y
            point.x = xX * texWidth;
            point.y = texHeight - xY * texHeight;
        }
    }

    public void mapSurfacePoint(int surfWidth, int surfHeight, PointF point) {
        mapSurfacePoint(mOffscreenWidth, mOffscreenHeight, surfWidth, surfHeight, point);
    }

    /**
     * Both corners go through the same mapping, and the mapping keeps left-to-right and
     * top-to-bottom order.
     */
    public void mapSurfaceRect(int surfWidth, int surfHeight, RectF rect) {
        if (null != rect) {
            PointF p0 = new PointF(rect.left, rect.top);
            PointF p1 = new PointF(rect.right, rect.bottom);
            mapSurfacePoint(surfWidth, surfHeight, p0);
            mapSurfacePoint(surfWidth, surfHeight, p1);
            rect.set(p0.x, p0.y, p1.x, p1.y);
        }
    }


    /**
     * Converts a destination rectangle in surface pixels to clip space and pairs it with the crop
     * from getTexRect. For example, on a 1280×720 surface, 320×180 at (0, 0) gives left −1, right
     * −0.5, top 1, bottom 0.5. With yAxisDown or xAxisRight false, the offsets are first measured
     * from the bottom or right edge.
     */
    private Drawable2d createDrawable2d(
            int surfWidth, int surfHeight,
            int contentWidth, int contentHeight,
            boolean flipX, boolean flipY,
            int dstWidth, int dstHeight,
            int dstLeft, int dstTop,
            boolean yAxisDown, boolean xAxisRight) {

        RectF texRect = getTexRect(contentWidth, contentHeight, dstWidth, dstHeight);
        if (!yAxisDown) {
            dstTop = surfHeight - dstTop - dstHeight;
        }
        if (!xAxisRight) {
            dstLeft = surfWidth - dstLeft - dstWidth;
        }
        RectF dstRect = new RectF(dstLeft, dstTop, dstLeft + dstWidth, dstTop + dstHeight);
        float scaleX = 2.0f / surfWidth;
        float scaleY = 2.0f / surfHeight;
        dstRect.left = dstRect.left * scaleX - 1.0f;
        dstRect.right = dstRect.right * scaleX - 1.0f;
        dstRect.top = (surfHeight - dstRect.top) * scaleY - 1.0f;
        dstRect.bottom = (surfHeight - dstRect.bottom) * scaleY - 1.0f;
        return Drawable2d.createByRect(dstRect, texRect, flipX, flipY, null);
    }

    /**
     * Matched by name. A size change replaces the texture, while the same size reuses it and only
     * re-uploads. The drawable is rebuilt every time, and the list is re-sorted; the sort is
     * stable, so equal zOrder values keep their insertion order.
     */
    private void doAddBitmap(BitmapItem item) {
        BitmapRenderInfo info = mBitmapItemsNameIndex.get(item.name);

        if (null == info) {
            info = new BitmapRenderInfo();
            info.name = item.name;
            info.texname = 0;
            info.width = item.width;
            info.height = item.height;
            info.zOrder = item.zOrder;
            mBitmapItemsNameIndex.put(info.name, info);
            mBitmapItems.add(info);
        } else {
            if (info.width != item.width || info.height != item.height) {
                if (info.texname > 0) {
                    deleteTexture(info.texname);
                }
                info.texname = 0;
                info.width = item.width;
                info.height = item.height;
            }
            info.zOrder = item.zOrder;
        }

        if (0 == info.texname) {
            info.texname = createDefaultTexture(info.width, info.height);
        }

        uploadTexture(info.texname, info.width, info.height, item.buffer);

        info.drawable2d = createDrawable2d(
                mOffscreenWidth, mOffscreenHeight,
                info.width, info.height,
                item.flipX, item.flipY,
                item.rect.width(), item.rect.height(),
                item.rect.left, item.rect.top,
                true, true
        );

        Collections.sort(mBitmapItems);
    }

    /**
     * Unknown names are ignored.
     */
    private void doRemoveBitmap(String name) {
        BitmapRenderInfo info = mBitmapItemsNameIndex.get(name);
        if (null != info) {
            mBitmapItemsNameIndex.remove(name);
            mBitmapItems.remove(info);
            if (info.texname > 0) {
                deleteTexture(info.texname);
            }
        }
    }

    private void doRemoveAllBitmaps() {
        for (BitmapRenderInfo info : mBitmapItems) {
            if (null != info) {
                if (info.texname > 0) {
                    deleteTexture(info.texname);
                }
            }
        }
        mBitmapItems.clear();
        mBitmapItemsNameIndex.clear();
    }

    /**
     * Only a non-null type different from the current one destroys the filter, and null keeps the
     * current one. Whatever the type, the filter created is a plain GPUImageFilter sized to the
     * offscreen buffer.
     */
    private void doSetFilter(FilterType filterType) {
        if (filterType != null && !filterType.equals(mFilterType)) {
            destroyFilter();
            mFilterType = filterType;
        }

        if (mFilterType == null) {
            mFilterType = FilterType.FILTER_NONE;
        }

        if (null == mFilter) {
            mFilter = new GPUImageFilter();
            mFilter.init();
            mFilter.onOutputSizeChanged(mOffscreenWidth, mOffscreenHeight);
        }

    }

    private void doCustomRun(Runnable runnable) {
        runnable.run();
    }

    /**
     * Runs on the worker. When init throws, it notifies mEglInitLock with mEglInitOK still false,
     * so onStart returns and reports failure instead of waiting forever.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_INIT_EGL: {
                try {
                    doInitEGL();
                } catch (Exception e) {
                    e.printStackTrace();
                    synchronized (mEglInitLock) {
                        mEglInitLock.notify();
                    }
                }
                break;
            }
            case MSG_UNINIT_EGL: {
                doUninitEGL();
                break;
            }
            case MSG_NEW_FRAME: {
                doFrame();
                break;
            }
            case MSG_ADD_BITMAP: {
                BitmapItem item = (BitmapItem) msg.obj;
                doAddBitmap(item);
                break;
            }
            case MSG_DEL_BITMAP: {
                String name = (String) msg.obj;
                doRemoveBitmap(name);
                break;
            }
            case MSG_SET_FILTER: {
                FilterType type = (FilterType) msg.obj;
                doSetFilter(type);
                break;
            }
            case MSG_RUN: {
                Runnable runnable = (Runnable) msg.obj;
                doCustomRun(runnable);
                break;
            }
            default: {
            }
        }
        return true;
    }

    /**
     * Carries an overlay from addBitmap to the worker. The buffer is a copy of the bitmap's
     * pixels; rect is the caller's object.
     */
    static final class BitmapItem {
        public String name;
        public int width;
        public int height;
        public ByteBuffer buffer;
        public Rect rect;
        public int zOrder;
        public boolean flipX;
        public boolean flipY;
    }

    /**
     * Ordered by ascending zOrder, the order in which drawFrame paints overlays.
     */
    public static class BitmapRenderInfo implements Comparable<BitmapRenderInfo> {
        public String name;
        public int width;
        public int height;
        public int texname;
        public int zOrder;
        public Bitmap bitmap;
        public Drawable2d drawable2d;

        @Override
        public int compareTo(BitmapRenderInfo bitmapItem) {
            return this.zOrder - bitmapItem.zOrder;
        }
    }

    static final class DisplayInfo {
        SurfaceProcessor processor;
        WindowSurface surface;
        Drawable2d drawable2d;
    }

    /**
     * Sorts by descending timestamp, so the priority cache's poll returns the newest copy. A null
     * on either side compares as equal.
     */
    private Comparator<TextureWrapper> mTextureComparator = new Comparator<TextureWrapper>() {
        @Override
        public int compare(TextureWrapper lhs, TextureWrapper rhs) {
            int result = 0;
            if (lhs != null && rhs != null) {
                if (lhs.timestamp < rhs.timestamp) result = 1;
                else if (lhs.timestamp > rhs.timestamp) result = -1;
            }
            return result;
        }
    };

    private static final int MSG_INIT_EGL = 0;
    private static final int MSG_UNINIT_EGL = 1;
    private static final int MSG_NEW_FRAME = 2;
    private static final int MSG_ADD_BITMAP = 3;
    private static final int MSG_DEL_BITMAP = 4;
    private static final int MSG_SET_FILTER = 5;
    public static final int MSG_RUN = 6;

    public enum FilterType {
        FILTER_NONE
    }

    /**
     * Returns silently for an empty name, a null bitmap or rect, a config other than ARGB_8888, or
     * before start. Pixels are copied on the caller's thread; the rect is read later on the
     * worker. flipY is inverted before it is posted.
     */
    public void addBitmap(String bitmapName, Bitmap bitmap, Rect rect, int zOrder, boolean flipX, boolean flipY) {
        if (TextUtils.isEmpty(bitmapName)) {
            return;
        }
        if (null == bitmap) {
            return;
        }
        if (!bitmap.getConfig().equals(Bitmap.Config.ARGB_8888)) {
            return;
        }
        if (null == rect) {
            return;
        }

        ByteBuffer buffer = ByteBuffer.allocateDirect(bitmap.getByteCount());
        bitmap.copyPixelsToBuffer(buffer);

        if (null != mHandler) {
            BitmapItem item = new BitmapItem();
            item.name = bitmapName;
            item.width = bitmap.getWidth();
            item.height = bitmap.getHeight();
            item.buffer = buffer;
            item.rect = rect;
            item.zOrder = zOrder;
            item.flipX = flipX;
            item.flipY = !flipY;
            mHandler.sendMessage(mHandler.obtainMessage(MSG_ADD_BITMAP, item));
        }
    }

    public void removeBitmap(String bitmapName) {
        if (null != mHandler) {
            mHandler.sendMessage(mHandler.obtainMessage(MSG_DEL_BITMAP, bitmapName));
        }
    }

    public void setFilter(final FilterType filterType) {
        if (null != mHandler) {
            mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_FILTER, filterType));
        }
    }


    /**
     * Null until doDisplay has created the surface for this processor, or after a failed creation.
     */
    public WindowSurface getDisplayWindowSurface(SurfaceProcessor processor) {
        WindowSurface surface = null;
        if (null != processor) {
            mDisplaysLock.readLock().lock();
            DisplayInfo info = mDisplays.get(processor);
            if (null != info) {
                surface = info.surface;
            }
            mDisplaysLock.readLock().unlock();
        }
        return surface;
    }


    /**
     * 将Runnable添加到GL线程的队列
     * <br>
     * <strong>注意：此方法一定要在加入队列完成之后才能返回</strong>
     *
     * @param runnable 要运行
     * @return true表示加入队列成功
     */
    public boolean glExecute(Runnable runnable) {
        if (null == mHandler || null == runnable) {
            return false;
        }

        if (mWorkerThread.getLooper().equals(Looper.myLooper())) {
            runnable.run();
            return false;
        } else {
            Handler h = mHandler;
            return h.sendMessage(h.obtainMessage(MSG_RUN, runnable));
        }
    }

    public void glExecuteSync(final Runnable runnable) {
        glExecuteSync(new Callable<Void>() {
            @Override
            public Void call() {
                runnable.run();
                return null;
            }
        });
    }

    /**
     * Runs inline on the worker. Elsewhere it posts a FutureTask and blocks for the result only if
     * this processor is working and the post succeeded; otherwise it returns null without waiting.
     * Any exception, including one after stop when mWorkerThread is null, is printed and null is
     * returned.
     */
    public <T> T glExecuteSync(Callable<T> callable) {
        T result = null;
        try {
            if (mWorkerThread.getLooper().equals(Looper.myLooper())) {
                result = callable.call();
            } else {
                FutureTask<T> task = new FutureTask<T>(callable);
                boolean ok = glExecute(task);
                if (isWorking() && ok) {
                    result = task.get();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Records the timestamp that doFrame gives the next copied frame.
     */
    @Override
    public void onSurfaceUpdated(long timestamp) {
        mFrameTimestamp = timestamp;
    }

    @Override
    public void onSurfaceFailed() {

    }

    /**
     * Set only while a thread waits, so a notify that arrives with no waiter is lost, and the next
     * wait blocks until another notify.
     */
    private boolean mWaitingGoonFeedData;

    public void notifyGoonFeedData() {
        synchronized (mGoonFeedData) {
            if (mWaitingGoonFeedData == true) {
                try {
                    mGoonFeedData.notifyAll();
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * Blocks until the next notifyGoonFeedData. The flag is cleared when the wait returns, and an
     * interrupt is kept set on the thread.
     */
    public void waitGoonFeedData() {
        synchronized (mGoonFeedData) {
            try {
                mWaitingGoonFeedData = true;
                mGoonFeedData.wait();
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
            } finally {
                mWaitingGoonFeedData = false;
            }
        }
    }

    private int mFrameCountPerGop = 40;
}
