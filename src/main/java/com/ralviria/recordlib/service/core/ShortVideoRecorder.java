/*
 * Records media in sections: each start or resume opens a new MediaSection and RecorderTask,
 * processFrame routes incoming video and audio frames into the current task, and suspend, stop or
 * cancel close it. The first video and first audio frame of a section make the task start writing,
 * to a per-section file in modes 0 and 1 or to the one output path in mode 2. genFile later waits
 * briefly for all tasks, then has AVSplicer mux the sections (modes 0 and 1) or only reports
 * completion (mode 2). onStart runs init before the first section so the helper already holds its
 * paths.
 */
package com.ralviria.recordlib.service.core;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.cm.common.run.NamedThreadFactory;
import com.cm.common.runtime.ApplicationDelegate;
import com.ralviria.recordlib.service.model.base.Frame;
import com.ralviria.recordlib.service.model.base.MediaSection;
import com.ralviria.recordlib.service.model.base.SectionConfig;
import com.ralviria.recordlib.service.model.base.TimeStamp;
import com.ralviria.recordlib.service.model.frame.EncodedFrame;
import com.ralviria.recordlib.service.model.processor.AVSplicer;
import com.ralviria.recordlib.service.model.processor.BaseProcessor;
import com.ralviria.recordlib.service.util.BaseMediaHelper;
import com.ralviria.recordlib.service.util.LogHelper;
import com.ralviria.recordlib.service.util.MediaRecHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Frames arrive through onNewFrame or processFrame, and the lifecycle hooks (onStart, onSuspend,
 * onProceed, onStop, onCancelled) decide whether they are accepted and which task gets them.
 */
public class ShortVideoRecorder extends BaseProcessor {
    /**
     * Same number as the literal 300 passed in onCheckMediaFailed.
     */
    public static final int BUG_MAIN_CODE_300 = 300;
    /**
     * The FROM_ values match the cases of getSubDir, which turns them into a subfolder name;
     * FROM_GEN_FINAL_FILE (3) and any unknown value give an empty subfolder.
     */
    public static final int FROM_CUT = 1;
    public static final int FROM_GEN_FINAL_FILE = 3;
    public static final int FROM_GEN_WAV_FILE = 2;
    public static final int FROM_REC = 0;
    public static final int FROM_RECORD_WHILE_LIVE = 6;
    public static final int FROM_REVERSE_PLAY = 4;
    public static final int FROM_WATERMARK = 5;
    private static final String TAG = ShortVideoRecorder.class.getName();
    /**
     * Static, so every recorder instance shares it; genFile's waiting runnable runs here, and the
     * pool is handed to the task when video or audio writing starts.
     */
    private static ExecutorService mThreadPool = Executors.newCachedThreadPool(new NamedThreadFactory(
            "ShortVideo.Recorder"));
    /**
     * Only written in this class, set to true by onSuspend; being static and volatile, the write
     * is seen by readers on other threads and is shared by all instances.
     */
    public static volatile boolean sNeedPrepare = false;
    /**
     * Set by the first video or audio frame of a section through compareAndSet, so
     * startRecordVideo and startRecordAudio run once per section; startRecord clears both.
     */
    private AtomicBoolean mHasVideoData = new AtomicBoolean(false);
    private AtomicBoolean mHasAudioData = new AtomicBoolean(false);
    /**
     * Used only in modes 0 and 1 and read only for mode 0 recordings from FROM_REC: audio is
     * dropped until a video frame has arrived and again after a video frame with dataFlag 4. Both
     * are cleared on suspend and on each new section.
     */
    private AtomicBoolean mVideoHaveComeIn = new AtomicBoolean(false);
    private AtomicBoolean mVideoEOSHaveComeIn = new AtomicBoolean(false);
    private AtomicBoolean isFileGenerating = new AtomicBoolean(false);
    private OnVideoListener mListener;
    private Context mContext;
    private int mMode;
    private MediaSection mMediaSection;
    private MediaRecHelper mMediaRecHelper;
    /**
     * Either passed to the constructor or generated by init; deleteTmpFile removes whatever files
     * these name when the recording is cancelled.
     */
    private volatile String mVideoPath = "";
    private volatile String mAudioPath = "";
    private volatile String mOutputPath = "";
    /**
     * When mHasAssignedTmpName is set, every section's video and audio file uses this name instead
     * of the section index, so all sections share one name.
     */
    private String mTmpName = "";
    private BaseMediaHelper.EditVideoInfo mEditVideoInfo;
    /**
     * Incremented in startRecord after the listener is told, so the listener sees the old value
     * and the task and file names see the new one.
     */
    private int indexOfSection = 0;
    private boolean mNeedDelTmpDir;
    private boolean mHasAssignedOutputDir;
    private boolean mHasAssignedTmpName;
    private int mFrom = 0;
    /**
     * Only takes effect in mode 2, where it becomes the task's need-sync setting.
     */
    private boolean mAllowSync = true;
    /**
     * Receives all accepted frames; null between stopOutput and the next startRecord, and each use
     * checks for null, so frames in that gap are dropped.
     */
    private RecorderTask mCurRecorderTask;
    /**
     * Holds every task startRecord has built, not only the current one; genFile waits on all of
     * them and onStop or onCancelled interrupts all of them.
     */
    private ArrayList<RecorderTask> mRecorderTaskList = new ArrayList<>();
    /**
     * Read by init in mode 2 only: true uses the helper's genOutputFilePath, false builds the path
     * in this recorder's subfolder.
     */
    private boolean mFinalFileInMovieDir = true;

    /**
     * With needDelTmpDir the helper's delFiles runs right here, before init has generated any path
     * for this recorder.
     */
    public ShortVideoRecorder(Context context, int mode, int from, boolean needDelTmpDir) {
        super(5);
        this.mContext = context;
        this.mMode = mode;
        this.mFrom = from;
        this.mNeedDelTmpDir = needDelTmpDir;
        this.mMediaRecHelper = new MediaRecHelper(this.mContext);
        if (this.mNeedDelTmpDir) {
            this.mMediaRecHelper.delFiles();
        }
    }

    /**
     * The given paths are used by init only when hasAssignedOutputDir is true; otherwise init
     * replaces the video path (modes 0 and 1) and the audio path (mode 0) with generated ones.
     * tmpName is used only when hasAssignedTmpName is true.
     */
    public ShortVideoRecorder(Context context, int mode, int from, boolean needDelTmpDir, boolean hasAssignedOutputDir,
            String videoPath, String audioPath, boolean hasAssignedTmpName, String tmpName) {
        this(context, mode, from, needDelTmpDir);
        this.mHasAssignedOutputDir = hasAssignedOutputDir;
        this.mVideoPath = videoPath;
        this.mAudioPath = audioPath;
        this.mHasAssignedTmpName = hasAssignedTmpName;
        this.mTmpName = tmpName;
    }

    public void setFinalFileInMovieDir(boolean finalFileInMovieDir) {
        this.mFinalFileInMovieDir = finalFileInMovieDir;
    }

    public void setAllowSync(boolean allowSync) {
        this.mAllowSync = allowSync;
    }

    public void setOnVideoListener(OnVideoListener onVideoListener) {
        this.mListener = onVideoListener;
    }

    public OnVideoListener getOnVideoListener() {
        return this.mListener;
    }

    public void setConfig(KsyRecordClientConfig ksyRecordClientConfig) {
        this.mMediaRecHelper.setRecordConfig(ksyRecordClientConfig);
    }

    public void setEditVideoInfo(BaseMediaHelper.EditVideoInfo editVideoInfo) {
        this.mEditVideoInfo = editVideoInfo;
    }

    public MediaRecHelper getMediaRecHelper() {
        return this.mMediaRecHelper;
    }

    public void genFile() {
        // The flag stops a second genFile call from queuing another mux while one is pending; it
        // is cleared by the splicer's onSpiceFinish callback, or after completion in mode 2. The check and set are two
        // separate steps, so two callers racing at the same moment can both pass.
        if (!this.isFileGenerating.get()) {
            this.isFileGenerating.set(true);
            mThreadPool.execute(new Runnable() {
                public void run() {
                    // Fires on the pool thread, before the wait for unfinished tasks.
                    if (ShortVideoRecorder.this.mListener != null) {
                        ShortVideoRecorder.this.mListener.onEncoderFinished();
                    }
                    // Wait up to six rounds of 500 ms for unfinished tasks before muxing
                    int i = 6;
                    // Once the rounds run out the code goes on to mux even if a task is still
                    // unfinished, so the total wait is at most about 3000 ms.
                    while (i > 0) {
                        boolean z = false;
                        Iterator it = ShortVideoRecorder.this.mRecorderTaskList.iterator();
                        while (it.hasNext()) {
                            if (!((RecorderTask) it.next()).isFinished()) {
                                String tag = ShortVideoRecorder.TAG;
                                z = true;
                                break;
                            }
                        }
                        if (!z) {
                            break;
                        }
                        // wait needs the recorder's monitor held, otherwise it throws
                        // IllegalMonitorStateException; a notify on this object or an interrupt
                        // ends a round early, and an interrupted round still counts.
                        synchronized (ShortVideoRecorder.this) {
                            try {
                                ShortVideoRecorder.this.wait(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            i--;
                        }
                    }
                    // The mode is passed on as the splicer's own mode; for any mode other than 0,
                    // 1 or 2 nothing runs and isFileGenerating stays set, so later genFile calls
                    // do nothing.
                    if (ShortVideoRecorder.this.mMode == 1) {
                        ShortVideoRecorder.this.startSplicer(1);
                    } else if (ShortVideoRecorder.this.mMode == 0) {
                        ShortVideoRecorder.this.startSplicer(0);
                    } else if (ShortVideoRecorder.this.mMode == 2) {
                        if (ShortVideoRecorder.this.mListener != null) {
                            ShortVideoRecorder.this.mListener.onFileGenFinished();
                        }
                        // Mode 2 clears the flag itself because no splicer, and so no
                        // onSpiceFinish callback, is involved.
                        ShortVideoRecorder.this.isFileGenerating.set(false);
                        String tag = ShortVideoRecorder.TAG;
                    }
                }
            });
        }
    }

    public void onStart() {
        super.onStart();
        LogHelper.d(TAG, "onStart");
        // init must run first so the helper has its video, audio or output path before the first
        // section's task starts writing.
        init();
        startRecord();
    }

    public void onSuspend() {
        super.onSuspend();
        LogHelper.d(TAG, "onSuspend");
        // Clearing these makes the mode 0 audio gate start again, so audio after resuming waits
        // for a new video frame.
        this.mVideoEOSHaveComeIn.set(false);
        this.mVideoHaveComeIn.set(false);
        sNeedPrepare = true;
        // Runs after super.onSuspend, so until the current task is cleared here the audio path in
        // processFrame can still reach it.
        stopOutput();
    }

    public void onProceed() {
        super.onProceed();
        LogHelper.d(TAG, "onProceed");
        // Opens a new section and task while keeping the paths init set, so each pause and resume
        // adds one more section file.
        startRecord();
    }

    public void onStop() {
        super.onStop();
        LogHelper.d(TAG, "onStop");
        // Every task built so far is interrupted before the current one is stopped; unlike
        // onCancelled, files on disk are kept.
        interruptAllTasks();
        stopOutput();
    }

    public void onCancelled() {
        super.onCancelled();
        LogHelper.d(TAG, "onCancelled");
        interruptAllTasks();
        stopOutput();
        deleteTmpFile();
    }

    public void onNewFrame(Frame frame) {
        processFrame(frame);
    }

    public void processFrame(Frame frame) {
        StringBuilder sb = new StringBuilder("processFrame work ");
        sb.append(isWorking());
        sb.append(" isSuspending ");
        sb.append(isSuspending());
        sb.append(" isCancelled ");
        sb.append(isCancelled());
        sb.append(" frame ");
        sb.append(frame.timeStamp());
        sb.append(" audio ");
        sb.append(frame.isAudio());
        // While suspending, only audio frames whose timestamp is -1 are still handed to the
        // current task; once stopOutput has cleared it they are dropped by the null check.
        if (isSuspending() && frame.isAudio() && frame.timeStamp() == -1) {
            RecorderTask recorderTask = this.mCurRecorderTask;
            if (recorderTask != null) {
                recorderTask.addAudioFrame(frame);
            }
        } else if (isWorking() && !isSuspending() && !isCancelled()) {
            try {
                // Video is checked first and returns, so audio handling never sees a frame that
                // reports itself as video.
                if (frame.isVideo()) {
                    processVideoFrame(frame);
                    return;
                }
                if (frame.isAudio()) {
                    processAudioFrame(frame);
                }
            } catch (Exception e) {
                StringBuilder sb2 = new StringBuilder(" processFrame ");
                sb2.append(Log.getStackTraceString(e));
                Log.e(TAG, sb2.toString());
            }
        }
    }

    /**
     * Video frames must be EncodedFrame, since they are cast for dataFlag and copy; a different
     * type throws ClassCastException, which processFrame catches and logs.
     */
    private void processVideoFrame(Frame frame) {
        StringBuilder sb = new StringBuilder(" video *****  frame.timeStamp() ==  ");
        sb.append(frame.timeStamp());
        if (this.mMode == 0 || this.mMode == 1) {
            this.mVideoHaveComeIn.compareAndSet(false, true);
            // A dataFlag of 4 sets the flag that makes mode 0 FROM_REC recordings drop later audio
            // in this section.
            if (((EncodedFrame) frame).dataFlag() == 4) {
                this.mVideoEOSHaveComeIn.compareAndSet(false, true);
            }
        }
        // Only the first video frame of a section passes this compareAndSet, so the task's video
        // output starts once and before that frame is queued.
        if (this.mHasVideoData.compareAndSet(false, true)) {
            startRecordVideo();
        }
        RecorderTask recorderTask = this.mCurRecorderTask;
        if (recorderTask != null) {
            recorderTask.countVideoProcessFrame();
            this.mCurRecorderTask.addVideoFrame(((EncodedFrame) frame).copy());
        }
        StringBuilder sb2 = new StringBuilder("video  size : ");
        sb2.append(frame.dataSize());
        sb2.append(", video ts : ");
        sb2.append(frame.timeStamp());
    }

    private void processAudioFrame(Frame frame) {
        // The gate applies only to mode 0 from FROM_REC. Example: audio before any video is
        // dropped, audio after the first video passes, and audio after a dataFlag 4 video frame is
        // dropped again until the next section. Other sources in mode 0 and every other mode skip
        // the gate.
        if (this.mMode == 0) {
            if (this.mFrom != 0) {
                StringBuilder sb = new StringBuilder(" Audio *****  frame.timeStamp() ==  ");
                sb.append(frame.timeStamp());
            } else if (!this.mVideoHaveComeIn.get()) {
                StringBuilder sb2 = new StringBuilder("drop for noVideo::  Audio *****  frame.timeStamp() ==  ");
                sb2.append(frame.timeStamp());
                return;
            } else if (!this.mVideoEOSHaveComeIn.get()) {
                StringBuilder sb3 = new StringBuilder(" Audio *****  frame.timeStamp() ==  ");
                sb3.append(frame.timeStamp());
            } else {
                StringBuilder sb4 = new StringBuilder("drop for EOSCome:  Audio *****  frame.timeStamp() ==  ");
                sb4.append(frame.timeStamp());
                return;
            }
        }
        // As with video, the first accepted audio frame of a section starts the task's audio
        // output once, before that frame is queued.
        if (this.mHasAudioData.compareAndSet(false, true)) {
            startRecordAudio();
        }
        if (this.mCurRecorderTask != null) {
            this.mCurRecorderTask.countAudioProcessFrame();
            if (frame.data() != null) {
                this.mCurRecorderTask.addAudioFrame(frame.copy());
            } else {
                this.mCurRecorderTask.addAudioFrame(frame);
            }
        }
    }

    /**
     * Starts the section at the current TimeStamp with the helper's video speed as its rec rate;
     * startRecord reads it back right after with getLastSection.
     */
    private void addSection() {
        SectionConfig sectionConfig = new SectionConfig();
        sectionConfig.setRecRate(this.mMediaRecHelper.getVideoSpeed());
        MediaSection section = new MediaSection.Builder().setStartTs(TimeStamp.timeStamp()).setRecConfig(sectionConfig).build();
        section.setRecConfig(sectionConfig);
        this.mMediaRecHelper.addMediaSection(section);
    }

    /**
     * i is passed as the splicer's mode. onSpiceFinish is the only place isFileGenerating is
     * cleared for modes 0 and 1; success and both error paths only notify the listener.
     */
    private void startSplicer(int i) {
        AVSplicer aVSplicer = new AVSplicer(this.mContext, i, this.mMediaRecHelper);
        aVSplicer.startMux(new AVSplicer.OnSplicerListener() {
            public void onSpiceSuccess() {
                String tag = ShortVideoRecorder.TAG;
                if (ShortVideoRecorder.this.mListener != null) {
                    ShortVideoRecorder.this.mListener.onFileGenFinished();
                }
            }

            public void onSpiceFinish() {
                String tag = ShortVideoRecorder.TAG;
                ShortVideoRecorder.this.isFileGenerating.set(false);
            }

            public void onSpiceError(AVSplicer.SplicerEnum splicerEnum, String message) {
                String tag = ShortVideoRecorder.TAG;
                if (ShortVideoRecorder.this.mListener != null) {
                    ShortVideoRecorder.this.mListener.onFileGenError(RecorderError.GEN_FILE_ERROR, message);
                }
            }

            public void onSpiceStarted() {
                if (ShortVideoRecorder.this.mListener != null) {
                    ShortVideoRecorder.this.mListener.onFileGenStarted();
                }
            }

            public void onCheckMediaFailed() {
                // The error's ordinal is passed here, so reordering RecorderError changes the
                // number sent.
                ApplicationDelegate.a(300, RecorderError.GEN_FILE_CHECK_MEDIA_ERROR.ordinal(), ShortVideoRecorder.this.getLogPrefix());
                if (ShortVideoRecorder.this.mListener != null) {
                    ShortVideoRecorder.this.mListener.onFileGenError(RecorderError.GEN_FILE_CHECK_MEDIA_ERROR, "onCheckMediaFailed");
                }
            }
        });
    }

    /**
     * Mode 0 takes one generated file name for both video and audio and also records the audio
     * path as the original audio path; mode 1 sets only a video path; mode 2 sets only the output
     * path. Any other mode sets no path.
     */
    private void init() {
        int mode = this.mMode;
        if (mode != 0) {
            if (mode != 1) {
                if (mode == 2) {
                    if (this.mFinalFileInMovieDir) {
                        this.mOutputPath = this.mMediaRecHelper.genOutputFilePath();
                    } else {
                        String genFileName = this.mMediaRecHelper.genFileName();
                        this.mOutputPath = this.mMediaRecHelper.genVideoPath(getSubDir(), genFileName, null);
                    }
                    this.mMediaRecHelper.setOutputPath(this.mOutputPath);
                }
            } else if (!this.mHasAssignedOutputDir) {
                this.mVideoPath = this.mMediaRecHelper.genVideoPath(getSubDir(), this.mMediaRecHelper.genFileName(), null);
                this.mMediaRecHelper.setVideoPath(this.mVideoPath);
            } else {
                this.mMediaRecHelper.setVideoPath(this.mVideoPath);
            }
        } else if (!this.mHasAssignedOutputDir) {
            String genFileName2 = this.mMediaRecHelper.genFileName();
            this.mVideoPath = this.mMediaRecHelper.genVideoPath(getSubDir(), genFileName2, null);
            this.mAudioPath = this.mMediaRecHelper.genAudioPath(getSubDir(), genFileName2, true);
            this.mMediaRecHelper.setVideoPath(this.mVideoPath);
            this.mMediaRecHelper.setAudioPath(this.mAudioPath);
            this.mMediaRecHelper.setOriginalAudioPath(this.mAudioPath);
        } else {
            this.mMediaRecHelper.setVideoPath(this.mVideoPath);
            this.mMediaRecHelper.setAudioPath(this.mAudioPath);
            this.mMediaRecHelper.setOriginalAudioPath(this.mAudioPath);
        }
    }

    /**
     * Goes over the whole task list, so finished tasks from earlier sections are interrupted too.
     */
    private void interruptAllTasks() {
        Iterator it = this.mRecorderTaskList.iterator();
        while (it.hasNext()) {
            RecorderTask recorderTask = (RecorderTask) it.next();
            if (recorderTask != null) {
                recorderTask.interruptTask();
            }
        }
    }

    /**
     * Clearing the field is what makes processFrame and the start methods skip the stopped task.
     */
    private void stopOutput() {
        RecorderTask recorderTask = this.mCurRecorderTask;
        if (recorderTask != null) {
            recorderTask.stop();
            this.mCurRecorderTask = null;
        }
    }

    /**
     * Example: FROM_WATERMARK (5) gives "watermark", FROM_GEN_FINAL_FILE (3) gives an empty name.
     */
    private String getSubDir() {
        String str = "";
        switch (this.mFrom) {
            case 0:
                return "rec";
            case 1:
                return "cut";
            case 2:
                return "bgm";
            case 3:
                return str;
            case 4:
                return "video_reverse";
            case 5:
                return "watermark";
            case 6:
                return "game_rec";
            default:
                return str;
        }
    }

    /**
     * Order matters: the listener gets the old index, then the section is added and the index
     * raised before the task is built. Example: the first call reports 0 and builds task 1; after
     * a suspend and proceed it reports 1 and builds task 2. Clearing the four flags makes the next
     * frames start fresh output for this section.
     */
    private void startRecord() {
        if (this.mListener != null) {
            this.mListener.onEncoderStarted(this.indexOfSection);
        }
        addSection();
        this.mMediaSection = this.mMediaRecHelper.getLastSection();
        this.indexOfSection++;
        this.mHasVideoData.set(false);
        this.mHasAudioData.set(false);
        this.mVideoHaveComeIn.set(false);
        this.mVideoEOSHaveComeIn.set(false);
        RecorderTask.Builder builder = new RecorderTask.Builder();
        builder.setMode(this.mMode);
        builder.setFromParam(this.mFrom);
        builder.setIndexOfSection(this.indexOfSection);
        builder.setOnVideoListener(this.mListener);
        builder.setMediaSection(this.mMediaSection);
        builder.setShortVideoRecorder(this);
        // Sync is only requested in mode 2, and only while mAllowSync is true.
        builder.setNeedSync(this.mAllowSync && this.mMode == 2);
        builder.setEditVideoInfo(this.mEditVideoInfo);
        this.mCurRecorderTask = builder.build();
        this.mRecorderTaskList.add(this.mCurRecorderTask);
    }

    /**
     * In modes 0 and 1 each section gets its own file named after the section index, e.g. "2" for
     * the second section in the recorder's subfolder; mode 2 writes to the helper's output path;
     * other modes pass a null path.
     */
    private void startRecordVideo() {
        String str;
        int mode = this.mMode;
        if (mode == 1 || mode == 0) {
            String name = this.mHasAssignedTmpName ? this.mTmpName : String.valueOf(this.indexOfSection);
            str = this.mMediaRecHelper.genVideoPath(getSubDir(), name, null);
        } else if (mode != 2) {
            str = null;
        } else {
            str = this.mMediaRecHelper.getOutputPath();
        }
        if (this.mCurRecorderTask != null) {
            this.mCurRecorderTask.startRecordVideo(str, mThreadPool);
        }
    }

    /**
     * Only modes 0 and 1 get an audio path; in mode 2 and others the task receives null.
     */
    private void startRecordAudio() {
        String str;
        int mode = this.mMode;
        if (mode == 1 || mode == 0) {
            String name = this.mHasAssignedTmpName ? this.mTmpName : String.valueOf(this.indexOfSection);
            str = this.mMediaRecHelper.genAudioPath(getSubDir(), name, false);
        } else {
            str = null;
        }
        if (this.mCurRecorderTask != null) {
            this.mCurRecorderTask.startRecordAudio(str, mThreadPool);
        }
    }

    /**
     * Example: from 0 in mode 1 gives "From : 0, Mode1".
     */
    private String getLogPrefix() {
        StringBuilder sb = new StringBuilder("From : ");
        sb.append(this.mFrom);
        sb.append(", Mode");
        sb.append(this.mMode);
        return sb.toString();
    }

    /**
     * Besides the three main paths, every audio and video slice path the helper reports is
     * removed.
     */
    private void deleteTmpFile() {
        deleteFile(this.mVideoPath);
        deleteFile(this.mAudioPath);
        deleteFile(this.mOutputPath);
        for (String path : this.mMediaRecHelper.getAudioSlicePath()) {
            deleteFile(path);
        }
        for (String path : this.mMediaRecHelper.getVideoSlicePath()) {
            deleteFile(path);
        }
    }

    /**
     * Null or empty paths, missing files and directories are skipped, and a failed delete is
     * ignored.
     */
    private void deleteFile(String str) {
        if (!TextUtils.isEmpty(str)) {
            File file = new File(str);
            if (file.exists() && file.isFile()) {
                file.delete();
            }
        }
    }

    /**
     * This class calls onEncoderStarted, onEncoderFinished and the three file generation
     * callbacks; onEncoderError and onEncoderSuspended are not called here, but the listener is
     * also handed to each RecorderTask.
     */
    public interface OnVideoListener {
        void onEncoderError(RecorderError recorderError, String str);

        void onEncoderFinished();

        void onEncoderStarted(int i);

        void onEncoderSuspended(int i);

        void onFileGenError(RecorderError recorderError, String str);

        void onFileGenFinished();

        void onFileGenStarted();
    }

    /**
     * Every method is empty, so a subclass only overrides the callbacks it needs.
     */
    public static class OnDefaultVideoListener implements OnVideoListener {
        public void onEncoderStarted(int i) {
        }

        public void onEncoderFinished() {
        }

        public void onEncoderSuspended(int i) {
        }

        public void onFileGenStarted() {
        }

        public void onFileGenFinished() {
        }

        public void onEncoderError(RecorderError recorderError, String str) {
        }

        public void onFileGenError(RecorderError recorderError, String str) {
        }
    }

    /**
     * Ordinals are reported in onCheckMediaFailed, so the order of these constants matters; msg
     * holds the readable text of each error.
     */
    public enum RecorderError {
        MUXER_NEW_ERROR("CREATE MEDIA MUXER ERROR"),
        MUXER_START_ERROR("START MEDIA MUXER ERROR"),
        MUXER_ADD_TRACK_ERROR("MEDIA MUXER ADD TRACK ERROR"),
        MUXER_WRITE_ERROR("MEDIA MUXER WRITE ERROR"),
        MUXER_STOP_ERROR("STOP MEDIA MUXER ERROR"),
        MUXER_RELEASE_ERROR("RELEASE MEDIA MUXER ERROR"),
        AUDIO_WRITE_ERROR("WRITE AUDIO DATA ERROR"),
        GEN_FILE_ERROR("GENERATE FILE ERROR"),
        GEN_FILE_CHECK_MEDIA_ERROR("CHECK MEDIA RES ERROR"),
        MEDIA_PLAY_ERROR("MEDIA PLAY ERROR");
        
        String msg;

        private RecorderError(String str) {
            this.msg = "";
            this.msg = str;
        }
    }
}
