/*
 * Captures RGBA images drawn into an ImageReader surface, converts them to I420 frames and hands
 * them to frame listeners. Two threads share one buffer: the reader's handler thread copies each
 * newer image into mRGBABuffer under a write lock, and a polling feed thread copies that buffer
 * under the read lock. The feed thread then converts its private copy into the reused I420Frame
 * and notifies listeners. In preview mode it also mirrors the copy into a bitmap and posts it to
 * an ImageView. onStart builds the reader, handler thread and feed thread before the base start,
 * and onStop raises the stop flags before tearing them down.
 */
package com.ralviria.recordlib.service.model.processor;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;
import android.widget.ImageView;

import com.cm.common.runtime.ApplicationDelegate;
import com.ralviria.recordlib.service.glrecoder.CameraEncoder2;
import com.ralviria.recordlib.service.model.base.Frame;
import com.ralviria.recordlib.service.model.frame.I420Frame;
import com.ralviria.recordlib.service.util.KewlLiveLogger;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Processor whose input is the reader's Surface rather than frames passed to processFrame, so all
 * output comes from the feed thread.
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
public class I420Reader extends BaseProcessor implements ImageReader.OnImageAvailableListener,SurfaceProcessor {
    private static final String TAG = "I420Reader_publish";
    private Thread mImageFeedThread;
    /**
     * Checked once per feed-loop iteration, so the feed thread exits within roughly one 5 ms sleep
     * after it is set.
     */
    private AtomicBoolean mFeedStop = new AtomicBoolean(false);
    /**
     * Gates both onImageAvailable and processOutput; it is true only between onStart and onStop.
     */
    protected AtomicBoolean mReaderOK = new AtomicBoolean(false);

    /**
     * The image callback takes the write lock only with tryLock, so that thread never blocks,
     * while the feed thread holds the read lock just long enough to copy.
     */
    private ReentrantReadWriteLock mRGBALock = new ReentrantReadWriteLock();
    /**
     * Latest captured RGBA pixels with their row stride and timestamp; mRGBAUpdated marks data the
     * feed thread has not consumed yet.
     */
    private ByteBuffer mRGBABuffer = null;
    private int mRGBARowStride = 0;
    private long mRGBATimestamp = 0;
    private AtomicBoolean mRGBAUpdated = new AtomicBoolean(false);

    /**
     * Feed thread's own snapshot, read by conversion and preview while the callback thread is free
     * to overwrite mRGBABuffer.
     */
    private ByteBuffer mRGBACopy = null;
    private int       mRGBACopyRowStride = 0;
    private long      mRGBACopyTimestamp = 0;

    private int mWidth, mHeight;
    /**
     * One frame object reused for every output frame; its data is overwritten on each conversion.
     */
    private I420Frame mI420Frame = new I420Frame();

    /**
     * Diagnostic counters used only for periodic logs and one-time reports, reset on every
     * onStart.
     */
    private long imageCount = 0;
    private long imageSkipCount = 0;
    private long imageCallbackCount = 0;
    private long imageReaderNonNullCount = 0;
    private long imageExceptionCount = 0;
    private long imageNullCount = 0;
    private boolean imageReaderNoDataBugReported = false;
    private boolean imageReaderTooManyNullsBugReported = false;

    private boolean mPreviewMode = false;
    private ImageView mLocalView;
    private Bitmap mTmpBmp;
    private Bitmap mOutputBmp;
    private Handler mBaseHandler;

    protected ImageReader mReader;
    private HandlerThread mImageSaveThread;
    private Handler mHandler;

    public I420Reader(int width, int height){
        super(5);
        mWidth = width;
        mHeight = height;
        KewlLiveLogger.log(TAG, "I420Reader"+"  width:"+width+" height:"+height);

    }

    @Override
    protected void onStart() {
        KewlLiveLogger.log(TAG, "I420Reader.onStart");
        // RGBA_8888 with at most 3 images held; acquireLatestImage later skips any older queued
        // images.
        mReader = ImageReader.newInstance(mWidth, mHeight, PixelFormat.RGBA_8888, 3);
        KewlLiveLogger.log(TAG, "I420Reader.onStart: mReader=" + mReader);
        mImageSaveThread = new HandlerThread("I420Reader.imageSaver");
        mImageSaveThread.start();
        // Image callbacks run on this dedicated looper, not on the thread that calls start.
        mHandler = new Handler(mImageSaveThread.getLooper());
        imageCount = 0;
        imageSkipCount = 0;
        imageCallbackCount = 0;
        imageReaderNonNullCount = 0;
        imageExceptionCount = 0;
        imageNullCount = 0;
        imageReaderNoDataBugReported = false;
        imageReaderTooManyNullsBugReported = false;
        // Set before the listener is registered so the first callbacks are not discarded by the
        // mReaderOK checks.
        mReaderOK.set(true);
        mReader.setOnImageAvailableListener(this, mHandler);
        // Cleared before the new thread starts; left set from a previous stop, the new feed loop
        // would exit at once.
        mFeedStop.set(false);
        mImageFeedThread = new Thread(mImageFeedRunnable, "I420Reader.ImageFeed");
        mImageFeedThread.start();
        super.onStart();
    }

    @Override
    protected void onStop() {
        KewlLiveLogger.log(TAG, "I420Reader.onStop");
        // Flags go down first so the feed loop and any late callbacks stop touching the reader
        // before it is closed.
        mFeedStop.set(true);
        mReaderOK.set(false);
        if (mImageSaveThread != null) {
            mImageSaveThread.quitSafely();
            mImageSaveThread = null;
        }
        if(mImageFeedThread != null) {
            try {
                // Waits at most one second; an interrupt is ignored and teardown continues either
                // way.
                mImageFeedThread.join(1000);
            } catch (InterruptedException e) {
            }
            mImageFeedThread = null;
        }
        if (mReader != null) {
            try {
                mReader.close();
            }catch (IllegalArgumentException e){
                e.printStackTrace();
            }
            mReader = null;
        }
        super.onStop();
    }

    @Override
    public Surface getSurface() {
        // Returns null before onStart and after onStop, because mReader exists only between them.
        if (mReader != null) {
            return mReader.getSurface();
        }else{
            return null;
        }
    }

    @Override
    public void onSurfaceFailed() {

    }

    @Override
    public void onSurfaceUpdated(long timestamp) {

    }

    @Override
    public int getWidth() {
        return mWidth;
    }

    @Override
    public int getHeight() {
        return mHeight;
    }

    @Override
    protected void processFrame(Frame frame) {
    }

    /**
     * Runs on the image saver thread; logs statistics, then copies the newest image into
     * mRGBABuffer if the write lock is free.
     */
    protected void processOutput(ImageReader reader){
        // Counters are checked before the increment below, so logs fire at callbacks 0, 100, 200
        // and so on; the no-data report can first fire at callback 200.
        if (imageCallbackCount % 100 == 0) {
            KewlLiveLogger.log(TAG, "I420Reader imageCallback from " + reader
                    + ", count=" + imageCallbackCount
                    + ", imageCount=" + imageCount
                    + ", skip=" + imageSkipCount
                    + ", reader_not_null=" + imageReaderNonNullCount
                    + ", image_null=" + imageNullCount
                    + ", image_except=" + imageExceptionCount
                    + ", mReader=" + mReader);
            // Report once if the reader delivers no images at all
            if (!imageReaderNoDataBugReported && imageCount == 0 && imageCallbackCount >= 200){
                imageReaderNoDataBugReported = true;
                ApplicationDelegate.a(100, 0, "ImageReader");
            }
            // Report once if more than 30% of the callbacks yield a null image
            if (!imageReaderTooManyNullsBugReported && imageCallbackCount >= 1000 &&
                    (imageNullCount > (double)imageCallbackCount*0.3)){
                imageReaderTooManyNullsBugReported = true;
                int pc = (int)(imageNullCount * 100 / imageCallbackCount);
                ApplicationDelegate.a(101, pc, pc + "," + imageNullCount + "," + imageCallbackCount);
            }
        }
        // Counts every callback, including the ones dropped just below because the reader is gone
        // or stopped.
        imageCallbackCount++;
        if (mReader == null || !mReaderOK.get()) {
            return;
        }
        imageReaderNonNullCount++;
        Image image = null;
        try {
            image = mReader.acquireLatestImage();
            if (image == null) {
                imageNullCount++;
            }
        } catch (RuntimeException e) {
            if (imageExceptionCount % 100 == 0) {
                KewlLiveLogger.log(TAG, "I420Reader acquireLatestImage exception: " + e.toString());
            }
            imageExceptionCount++;
            // Once more than 100 acquire exceptions have occurred, every further one is reported
            // to the listener with the running total.
            if (imageExceptionCount > 100 && mInfoListener != null){
                mInfoListener.onProcessorError((int) imageExceptionCount, "");
            }
        }
        if (image != null) {
            try {
                long timestamp = image.getTimestamp();
                // Only a strictly newer timestamp is copied; equal or older images are still
                // closed and counted.
                if (timestamp > mRGBATimestamp) {
                    Image.Plane[] planes = image.getPlanes();
                    // RGBA_8888 images carry a single plane holding all four channels.
                    if (planes != null && planes.length == 1 && planes[0] != null) {
                        ByteBuffer buf = planes[0].getBuffer();
                        if (buf != null) {
                            int readerBufLen = buf.limit();
                            // If the feed thread holds the read lock, this image is skipped and
                            // counted in imageSkipCount instead of waiting.
                            if (mRGBALock.writeLock().tryLock()) {
                                try {
                                    // Reallocates only when the reader buffer outgrows the current
                                    // one, so capacity never shrinks.
                                    if (mRGBABuffer == null || mRGBABuffer.capacity() < readerBufLen) {
                                        mRGBABuffer = ByteBuffer.allocateDirect(readerBufLen);
                                    }
                                    mRGBABuffer.clear();
                                    // Copy, rewind reader's buffer
                                    buf.rewind();
                                    mRGBABuffer.put(buf).rewind();
                                    mRGBATimestamp = timestamp;
                                    // Row stride can exceed width*4 because of row padding; the
                                    // conversion and preview need it to step between rows.
                                    mRGBARowStride = planes[0].getRowStride();
                                    mRGBAUpdated.set(true);
                                } catch (Exception e){
                                    e.printStackTrace();
                                }
                                // Unlock follows the try/catch so the lock is released even when
                                // the copy throws.
                                mRGBALock.writeLock().unlock();
                            } else {
                                imageSkipCount++;
                            }
                        }
                    }
                }
                // Closing frees the image's slot among the reader's 3, whether or not it was
                // copied.
                image.close();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            imageCount++;
        }
    }

    /**
     * Polls every 5 ms for a newer capture, then converts and publishes it outside the lock.
     */
    private Runnable mImageFeedRunnable = new Runnable() {
        @Override
        public void run() {
            KewlLiveLogger.log(TAG, "I420Reader feeding thread start.");
            long loopCount = 0;
            long count = 0;
            while (!mFeedStop.get()) {
                if (loopCount % 1000 == 0) {
                    KewlLiveLogger.log(TAG, "I420Reader feeding loop=" + loopCount + ", count=" + count);
                }
                loopCount++;
                // Both checks are needed: the flag marks unconsumed data, and the timestamp test
                // stops the same capture from being sent twice.
                if (mRGBAUpdated.get() && mRGBATimestamp > mRGBACopyTimestamp) {
                    count++;
                    mRGBALock.readLock().lock();
                    int newLen = mRGBABuffer.limit();
                    if (mRGBACopy == null || mRGBACopy.capacity() < newLen) {
                        mRGBACopy = ByteBuffer.allocateDirect(newLen);
                    }
                    mRGBACopy.clear();
                    mRGBABuffer.rewind();
                    mRGBACopy.put(mRGBABuffer).rewind();
                    // Flag, timestamp and stride are taken under the same read lock as the pixels,
                    // so all four describe one capture.
                    mRGBAUpdated.set(false);
                    mRGBACopyTimestamp = mRGBATimestamp;
                    mRGBACopyRowStride = mRGBARowStride;
                    mRGBALock.readLock().unlock();
                    // Full I420 size is 1.5 bytes per pixel; for 640x480 that is 460800 bytes.
                    int yLen = mWidth * mHeight * 3 / 2;
                    mI420Frame.realloc(yLen);
                    mI420Frame.dataSize(yLen);
                    mI420Frame.timeStamp(mRGBACopyTimestamp);
                    mI420Frame.width(mWidth);
                    mI420Frame.height(mHeight);
                    mI420Frame.rotationDegrees(0);
                    rgba2I420();
                    try {
                        // A listener's IllegalStateException is logged with the frame size and
                        // does not stop the feed loop.
                        notifyFrameListeners(mI420Frame);
                    }catch (IllegalStateException e){
                        KewlLiveLogger.log(TAG, "notifyFrameListeners error "+mI420Frame.dataSize());
                        e.printStackTrace();
                    }
                    if ((mPreviewMode) && (mLocalView != null)) {
                        // For preview, mirror horizontally
                        if (mTmpBmp == null) {
                            // Width is taken from the row stride (4 bytes per pixel), so
                            // copyPixelsFromBuffer matches the padded row layout; it is created
                            // once and reused.
                            mTmpBmp = Bitmap.createBitmap(mRGBACopyRowStride / 4, mHeight, Bitmap.Config.ARGB_8888);
                        }
                        mTmpBmp.copyPixelsFromBuffer(mRGBACopy);
                        Matrix m = new Matrix();
                        // A -1 x-scale mirrors horizontally, and createBitmap crops back to
                        // mWidth, dropping the padding columns.
                        m.postScale(-1, 1);
                        mOutputBmp = Bitmap.createBitmap(mTmpBmp, 0, 0, mWidth, mHeight, m, true);
                        // The ImageView is updated on the base handler's thread, so setBaseHandler
                        // must be called before preview mode is used.
                        mBaseHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mLocalView != null) {
                                    mLocalView.setImageBitmap(mOutputBmp);
                                }
                            }
                        });
                    }
                }
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                }
            }
            KewlLiveLogger.log(TAG, "I420Reader feeding thread stopped.");
        }
    };

    /**
     * Called on the image saver thread; the mReaderOK check drops callbacks that arrive after
     * onStop.
     */
    @Override
    public void onImageAvailable(ImageReader reader) {
        if (!mReaderOK.get()) {
            return;
        }
        processOutput(reader);
    }

    public void setPreviewMode(boolean previewMode){
        mPreviewMode = previewMode;
    }

    public void setLocalView(ImageView view){
        mLocalView = view;
    }

    public void setBaseHandler(Handler handler){
        mBaseHandler = handler;
    }

    public void rgba2I420() {
        rgba2I420(false);
    }

    /**
     * Reads mRGBACopy and writes into mI420Frame.data(), so it must run after the copy step and
     * realloc; the flag is passed through to the conversion.
     */
    public void rgba2I420(boolean needYUV420SemiPlanar) {
        CameraEncoder2.rgba2I420(mRGBACopy, mRGBACopyRowStride, mWidth, mHeight, mI420Frame.data(), needYUV420SemiPlanar);
    }
}
