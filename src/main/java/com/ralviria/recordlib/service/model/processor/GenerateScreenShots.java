/*
 * Turns a video file into a series of JPEG thumbnails. The file is decoded by an Mp4InputProcessor
 * into a GLRenderer, and an offscreen snapshotter registered as the renderer's frame listener
 * receives each frame. Each frame is flipped vertically and written into a subdirectory chosen by
 * the calling fragment. Each saved path is appended to the caller's list and reported through the
 * callback. The run ends through the AtomicBoolean-guarded generateScreenshotsFinish, which stops
 * the snapshotter, processor and renderer and reports the result once.
 */
package com.ralviria.recordlib.service.model.processor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.ralviria.recordlib.service.model.base.Processor;
import com.ralviria.recordlib.service.util.MediaEditHelper;
import com.ralviria.recordlib.service.util.MediaInfoParser;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class GenerateScreenShots {
    /**
     * These source codes pick the thumbnail subdirectory in getSubDir and the frame interval in
     * getFrameDuration; FROM_COVER_ANIMATION only changes the subdirectory, and its frame duration
     * falls back to the cut value.
     */
    public static final int FROM_CUT = 0;
    public static final int FROM_EDIT = 1;
    public static final int FROM_COVER = 2;
    public static final int FROM_COVER_ANIMATION = 3;
    private MediaEditHelper mMediaEditHelper;
    /**
     * Set when rendering starts; being static, it is shared by every instance, so a second
     * concurrent run overwrites it.
     */
    public static long  startTime;
    private Mp4InputProcessor mShortCutprocessor;
    /**
     * -1 means no cut time; setCutCoverTime fills it, and play mode 132 both seeks to it and hands
     * it to its snapshotter.
     */
    private long mCutTime = -1;
    /**
     * Counts snapshot callbacks in play mode 132 so the run can stop after six saved pictures.
     */
    private int mSnapShotCount = 0;
    private int mShortCutPicWidth = 0;
    private int mShortCutPicHeight = 0;
    private OffscreenSurface mSnapshotter = null;
    private GLRenderer mShortCutRender = null;
    /**
     * Ensures the finish path (release plus final callback) runs once per run even when an error
     * and end-of-stream both arrive.
     */
    private final AtomicBoolean mFinished = new AtomicBoolean(false);

    /**
     * Leaves the helper null, while generateScreenShotsPicture and the delete methods all call it,
     * so those need the helper constructor.
     */
    public GenerateScreenShots(){

    }

    public GenerateScreenShots(MediaEditHelper helper){
        mMediaEditHelper = helper;
    }
    public void generateScreenShotsPicture(Context context,float cutCoverTimeFactor, int fromWhichFragment, String filePath, final int screenShotWidth,int screenShotHeight, final ArrayList<String> pictureList ,
                                           final GenerateScreenShotsProgressCallback callback, int playMode){
        // Per-run state is reset here so an instance can be reused for another run.
        mSnapShotCount = 0;
        mFinished.set(false);
        final MediaInfoParser mediaInfoParser = new MediaInfoParser();
        try {
            mediaInfoParser.initDataSource(filePath);
        }catch (Exception e){
            // Reported directly rather than through generateScreenshotsFinish, since nothing has
            // been started yet that would need releasing.
            callback.generateShortCutOver(false);
            return;
        }
        if(!mediaInfoParser.hasVideo()){
            generateScreenshotsFinish(false,callback);
            return ;
        }
        int[] videoSize = mediaInfoParser.getVideoSize(mediaInfoParser.getVideoFormat());
        int videoWidth = videoSize[0];
        int videoHeight = videoSize[1];
        int rotation = mediaInfoParser.getVideoRotation();
        mShortCutPicWidth = screenShotWidth;
        mShortCutPicHeight =  screenShotHeight;

        mShortCutprocessor = new Mp4InputProcessor(mediaInfoParser);
        // Must come after the processor is created, because setCutCoverTime reads the duration
        // from it and does nothing while it is null.
        setCutCoverTime(cutCoverTimeFactor);
        long frameDuration = getFrameDuration(fromWhichFragment);
        mShortCutprocessor.mPlayerController.setFrameDuration(frameDuration);
        mShortCutprocessor.mPlayerController.setScreenSnapPathDir(mMediaEditHelper.genScreenShotsDir(getSubDir(fromWhichFragment)));
        String parentPath = mShortCutprocessor.mPlayerController.getScreenSnapPathDir();
        //是否需要删除之前的生成的缩略图
        if(playMode == 12) {
            mMediaEditHelper.deleteFilesInDir(parentPath);
        } else {
            mMediaEditHelper.deleteLastFile(parentPath, pictureList);
        }
        mShortCutprocessor.setDataSource(filePath, "");
        mShortCutprocessor.setPlayMode(playMode);
        mShortCutprocessor.setLoop(false);


        mShortCutRender = new GLRenderer(videoWidth, videoHeight, rotation);
        mShortCutRender.start();
        startTime = System.currentTimeMillis();
        // keep the video's aspect ratio for the thumbnails
        mShortCutPicHeight = (int) (videoHeight * 1.0f / videoWidth * mShortCutPicWidth);
        if(playMode == 12){
            // Mode 12 captures at full requested size, accepts every frame and saves at JPEG
            // quality 100.
            mSnapshotter = new OffscreenSnapShotter(mShortCutRender,screenShotWidth,mShortCutPicHeight,new OffscreenSnapShotter.SnapshotDelegate() {
                Matrix matrix = new Matrix();
                @Override
                public void snapShotTaken(Bitmap bitmap, long timestamp) {
                    // flip vertically
                    matrix.reset();
                    matrix.preScale(1.0f, -1.0f);
                    new StringBuilder(" 999999  == ").append(System.currentTimeMillis()-startTime);
                    Bitmap bitmapTemp = Bitmap.createBitmap(bitmap,0,0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
                    String fileName = mShortCutprocessor.mPlayerController.getScreenSnapPathDir() + mMediaEditHelper.genFileName() + ".jpg";
                    new StringBuilder(" 1000000  == ").append(System.currentTimeMillis()-startTime);
                    FileOutputStream fos = null;
                    try {
                        fos = new FileOutputStream(fileName);
                        bitmapTemp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } finally {
                        if(bitmapTemp != null){
                          bitmapTemp.recycle();
                        }

                        try {
                            if (fos != null) {
                                fos.flush();
                                fos.close();
                                // The file name is added and reported only when the stream
                                // was opened.
                                pictureList.add(fileName);
                                if (callback != null) {
                                    callback.onOneShortCutGen(fileName);
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    new StringBuilder(" bitmapSize=").append(bitmapTemp.getWidth()).append("x").append(bitmapTemp.getHeight());
                }

                @Override
                public boolean shouldTakeSnapshot(long timestamp) {
                    return true;
                }
            });
        }else if(playMode == 132){
            // Mode 132 captures at half size, e.g. 100x56 for the 200x112 case, and also receives
            // the cut time.
            mSnapshotter = new OffscreenSnapShotterPlayMode(mShortCutRender,screenShotWidth/2,
                    mShortCutPicHeight/2,mCutTime,
                    new OffscreenSnapShotter.SnapshotDelegate() {
                Matrix matrix = new Matrix();
                @Override
                public void snapShotTaken(Bitmap bitmap, long timestamp) {
                    // The seventh callback stops the run instead of saving a picture, so at most
                    // six pictures are written per run. The cut time is reset here and the counter
                    // at the start of each call, so that the next call starts fresh.
                    if(mSnapShotCount >=6){
                        if(mSnapShotCount > 6){
                            return;
                        }
                        mCutTime=-1;
                        mSnapShotCount++;
                        // Finishing and removing the listener run on a separate thread instead of
                        // inside the snapshot callback itself.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                generateScreenshotsFinish(true, callback);
                                mShortCutRender.removeFrameListener(mSnapshotter);
                            }
                        },"GenerateScreenShots_snapShotTaken").start();
                        return;
                    }
                    mSnapShotCount++;
                    // flip vertically
                    matrix.reset();
                    matrix.preScale(1.0f, -1.0f);
                    Bitmap bitmapTemp = Bitmap.createBitmap(bitmap,0,0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
                    String fileName = mShortCutprocessor.mPlayerController.getScreenSnapPathDir() + mMediaEditHelper.genFileName() + ".jpg";
                    new StringBuilder(" 1000000  == ").append(System.currentTimeMillis()-startTime);
                    FileOutputStream fos = null;
                    try {
                        fos = new FileOutputStream(fileName);
                        // Quality 80 here versus 100 in mode 12 keeps these smaller pictures
                        // lighter.
                        bitmapTemp.compress(Bitmap.CompressFormat.JPEG, 80, fos);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } finally {
                        if(bitmapTemp != null){
                            bitmapTemp.recycle();
                        }

                        try {
                            if (fos != null) {
                                fos.flush();
                                fos.close();
                                pictureList.add(fileName);
                                if (callback != null) {
                                    callback.onOneShortCutGen(fileName);
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    new StringBuilder(" bitmapSize=").append(bitmapTemp.getWidth()).append("x").append(bitmapTemp.getHeight());
                }

                @Override
                public boolean shouldTakeSnapshot(long timestamp) {
                    return true;
                }
            });
        }
        // The snapshotter is attached and started before the processor gets its renderer and
        // starts decoding.
        mShortCutRender.addFrameListener(mSnapshotter);
        mSnapshotter.start();
        mShortCutprocessor.setSurfaceProcessor(mShortCutRender);
        mShortCutprocessor.setInfoListener(new Processor.InfoListener() {
            @Override
            public void onProcessorError(int type, String value) {
                new StringBuilder(" errorCode ").append(type).append("  ").append(value);
                // Any processor error ends the run with a failed result; later errors are ignored
                // by the finish guard.
                generateScreenshotsFinish(false, callback);
            }

            @Override
            public void onProcessorReady() {

            }

            @Override
            public void onProcessorDestroyed() {

            }

            @Override
            public void onProcessorQosStats(Processor.QosStats qosStats) {

            }

            @Override
            public void onProgress(long currentPos, long totalPos) {
                new StringBuilder("mShortCutprocessor onProgress: current=").append(currentPos).append(", max=").append(totalPos);
                // Reaching the total position ends the run successfully, and the progress is still
                // forwarded afterwards, so the caller may see one onProgress after
                // generateShortCutOver.
                if(currentPos == totalPos){
                    generateScreenshotsFinish(true,callback);
                }
                if(callback!= null){
                    callback.onProgress(currentPos, totalPos);
                }
            }
        });
        mShortCutprocessor.start();
        // The seek only happens in mode 132 with a positive cut time, and it is issued after start
        // so the processor is already running; mode 12 always renders from the beginning.
        if(mCutTime >0 && playMode == 132){
            String.format("onProgress: seekto");
            mShortCutprocessor.dragSeek(mCutTime, Integer.MAX_VALUE, true);
            mShortCutprocessor.goOnPlay(false);
        }
    }

    private void generateScreenshotsFinish(boolean result, GenerateScreenShotsProgressCallback callback){
        // If both the final progress and an error arrive, only the first caller gets past here;
        // the other returns without releasing again or calling back.
        if(!mFinished.compareAndSet(false, true)){
            return;
        }
        release();
        callback.generateShortCutOver(result);
    }

    /**
     * Null checks let this run before any run has started; it does not set mFinished, so a later
     * finish in the same run still releases and reports.
     */
    public void release(){
        if(mSnapshotter != null){
            mSnapshotter.stop();
        }
        if(mShortCutprocessor !=null){
            mShortCutprocessor.stop();
        }
        if(mShortCutRender !=null){
            mShortCutRender.stop();
        }
    }

    public void deleteDir(int fromWhichFragment){
        // Resolves the same directory a run for that fragment writes into, so thumbnails of a
        // given source can be cleared between runs.
        String parentPath = mMediaEditHelper.genScreenShotsDir(getSubDir(fromWhichFragment));
        mMediaEditHelper.deleteFilesInDir(parentPath);
    }

    public void deleteLastPic(int fromWhichFragment, ArrayList<String> pictureList){
        String parentPath = mMediaEditHelper.genScreenShotsDir(getSubDir(fromWhichFragment));
        mMediaEditHelper.deleteLastFile(parentPath, pictureList);
    }

    public void deleteStartPic(int fromWhichFragment, ArrayList<String> pictureList){
        String parentPath = mMediaEditHelper.genScreenShotsDir(getSubDir(fromWhichFragment));
        mMediaEditHelper.deleteStartFile(parentPath, pictureList);
    }

    /**
     * A negative factor selects 300, and otherwise the time is clamped to 1500 below the duration.
     * For a 10000 duration, 0.5 gives 5000 and 0.95 gives 9500, clamped to 8500. Before a
     * processor exists the call changes nothing.
     */
    public void setCutCoverTime(float cutCoverTimeFactor){
        if(mShortCutprocessor != null) {
            if(cutCoverTimeFactor < 0)
                mCutTime = 300; // 默认300ms
            else {
                mCutTime = (long) (mShortCutprocessor.getMediaInfoParser().getDurations() * cutCoverTimeFactor);
                if(mCutTime > mShortCutprocessor.getMediaInfoParser().getDurations() - 1500)
                    mCutTime = mShortCutprocessor.getMediaInfoParser().getDurations() - 1500;
            }
        }
    }

    private long getFrameDuration(int fromWhichFragment){
        // Any value without its own case, including FROM_COVER_ANIMATION, keeps the cut frame
        // duration.
        long frameDuration = MediaPlayerController.FrameDuration_Cut;
        switch (fromWhichFragment){
            case FROM_CUT:
                frameDuration = MediaPlayerController.FrameDuration_Cut;
                break;
            case FROM_EDIT:
                frameDuration = MediaPlayerController.FrameDuration_BGM;
                break;
            case FROM_COVER:
                frameDuration =MediaPlayerController.FrameDuration_COVER;
                break;
        }
        return frameDuration;
    }

    private String getSubDir(int fromWhichFragment){
        // Unknown source codes fall back to the "cut" directory.
        String parentPath = "cut";
        switch (fromWhichFragment){
            case FROM_CUT:
                parentPath = "cut";
                break;
            case FROM_EDIT:
                parentPath = "edit";
                break;
            case FROM_COVER:
                parentPath = "covers";
                break;
            case FROM_COVER_ANIMATION:
                parentPath = "cover_animation";
                break;
        }
        return parentPath;
    }

    /**
     * onOneShortCutGen fires once per saved file. onProgress forwards the processor's positions.
     * generateShortCutOver carries the final result, once per run after the data source has
     * opened.
     */
    public interface GenerateScreenShotsProgressCallback{
        void onProgress(long currentPos, long totalPos);
        void generateShortCutOver(boolean result);
        void onOneShortCutGen(String fileName);
    }
}
