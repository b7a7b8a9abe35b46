/*
 * Coordinates exporting an edited short video to a file and then uploading it, through one shared
 * manager instance. createTask builds a TaskConfig and a GenerateTask whose
 * ShortVideoGenerateClient encodes the input. postTask queues the task, wires the manager's
 * callbacks into it and starts the encoder. Encoder events go to the task's main-looper Handler,
 * which passes file results to the registered OnGenFileListener list. uploadTask makes a task
 * current and requests an upload, which begins once the task's state reaches 3; upload callbacks
 * then update the state, notify OnShortVideoTaskListener for the current task, and drop the task
 * through cancelTask.
 */
package com.cmcm.shortvideo;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.cm.common.run.MainThreadHandler;
import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.dynamic.presenter.bo.FeedBO;
import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.live.utils.CommonConflict;
import com.cmcm.live.utils.cloudconfig.RemoteConfig;
import com.cmcm.shortvideo.presenter.NormalVidInfo;
import com.cmcm.shortvideo.presenter.PublishVidInfo;
import com.cmcm.shortvideo.presenter.VidInfo;
import com.cmcm.util.TagMatcher;
import com.ralviria.recordlib.service.core.KsyRecordClientConfig;
import com.ralviria.recordlib.service.core.ShortVideoGenerateClient;
import com.ralviria.recordlib.service.core.ShortVideoRecorder;
import com.ralviria.recordlib.service.model.base.Processor;
import com.ralviria.recordlib.service.util.MediaEditHelper;
import com.ralviria.recordlib.service.util.MediaInfoParser;
import com.ralviria.recordlib.service.util.MediaRecHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import util.VideoTagManager;

public class ShortVideoGenerateManager {

    /**
     * The only task whose upload success, failure, progress and done events reach taskListeners.
     * It is volatile because uploadTask writes it without a lock while upload callbacks read it.
     */
    public volatile GenerateTask currentTask;
    /**
     * A plain ArrayList, iterated inside the upload callbacks. release clears it but never sets it
     * to null.
     */
    public List<OnShortVideoTaskListener> taskListeners = new ArrayList<>();
    /**
     * Created lazily by postTask, so cancelTask returns false until the first task is posted.
     */
    private List<GenerateTask> pendingTasks;
    /**
     * Created by the first addOnGenFileListener call and set back to null by release.
     */
    private List<OnGenFileListener> genFileListeners;
    private static volatile ShortVideoGenerateManager instance = null;

    private ShortVideoGenerateManager() {
    }

    /**
     * Double-checked locking: the volatile field makes sure other threads see a fully built
     * object. After release sets instance to null, the next call creates a new manager.
     */
    public static ShortVideoGenerateManager getInstance() {
        if (instance == null) {
            synchronized (ShortVideoGenerateManager.class) {
                if (instance == null) {
                    instance = new ShortVideoGenerateManager();
                }
            }
        }
        return instance;
    }

    /**
     * 注册一个短视频文件生成状态监听器。
     */
    public final void addOnGenFileListener(OnGenFileListener listener) {
        if (listener == null) {
            return;
        }
        // Lazy creation, so a manager that never gets a listener skips the fan-out loops in
        // genListener.
        if (genFileListeners == null) {
            genFileListeners = new ArrayList<>();
        }
        genFileListeners.add(listener);
    }

    /**
     * 移除一个短视频文件生成状态监听器
     */
    public final void removeOnGenFileListener(OnGenFileListener listener) {
        if (listener == null) {
            return;
        }
        if (genFileListeners != null) {
            genFileListeners.remove(listener);
        }
    }

    /**
     * 推送一个短视频任务，并开始生成视频文件。
     *
     * @param task 一个可用短视频任务。
     */
    public final synchronized void postTask(final GenerateTask task) {
        // A reference kept from before release still points at the old object, whose instance
        // check now fails, so later posts on it are ignored.
        if (instance == null) {
            return;
        }
        String.format("postTask: ");
        // Static flag shared by all tasks; handler message 4 sets it back to true.
        fileGenerated = false;
        if (pendingTasks == null) {
            pendingTasks = new LinkedList<>();
        }
        pendingTasks.add(task);

        // Replaces any callback the task already had. Only events for currentTask reach listeners,
        // but success and done also drop the task in every case.
        task.callback = new TaskCallback() {

            @Override
            public final void onTaskSucceeded(GenerateTask task, final FeedBO feed) {
                if (task == currentTask) {
                    // For a top feed, the VideoTagManager singleton is reset and then filled with
                    // this feed's id, at-tags and hash-tags.
                    if (feed.isTop) {
                        VideoTagManager.getInstance().reset();
                        VideoTagManager.getInstance().feedId = feed.feedId;
                        VideoTagManager atTagManager = VideoTagManager.getInstance();
                        List<TagMatcher.Tag> atTags = feed.atTags;
                        // A null tag list leaves that list as reset() left it, so stale tags from
                        // an earlier feed do not remain.
                        if (atTags != null) {
                            atTagManager.atTags.clear();
                            atTagManager.atTags.addAll(atTags);
                        }
                        VideoTagManager hashTagManager = VideoTagManager.getInstance();
                        List<TagMatcher.Tag> hashTags = feed.hashTags;
                        if (hashTags != null) {
                            hashTagManager.hashTags.clear();
                            hashTagManager.hashTags.addAll(hashTags);
                        }
                    }

                    // The home-page list edits are posted to the main thread rather than run on
                    // the thread that delivered the callback.
                    MainThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            HomePageDataMgr.getInstance().removeFirstShortVideo();
                            HomePageDataMgr.getInstance().addTopicCard("22", feed);
                        }
                    });

                    if (taskListeners != null) {
                        for (OnShortVideoTaskListener listener : taskListeners) {
                            listener.onUploadSuccess(feed);
                        }
                    }
                }
                cancelTask(task);
            }

            @Override
            public final void onTaskFailed(GenerateTask task) {
                // A failed current task stays pending with state 5, which onError sets, so
                // uploadTask can cancel it when another task becomes current. A failed task that
                // is not current is dropped at once.
                if (task == currentTask) {
                    if (taskListeners != null) {
                        for (OnShortVideoTaskListener listener : taskListeners) {
                            listener.onUploadError();
                        }
                    }
                } else {
                    cancelTask(task);
                }
            }

            @Override
            public final void onTaskProgress(GenerateTask task, int progress) {
                if (task == currentTask) {
                    if (taskListeners != null) {
                        for (OnShortVideoTaskListener listener : taskListeners) {
                            listener.onUploadProgress(progress);
                        }
                    }
                }
            }

            @Override
            public final void onTaskDone(GenerateTask task) {
                if (task == currentTask) {
                    if (taskListeners != null) {
                        for (OnShortVideoTaskListener listener : taskListeners) {
                            listener.onTaskDone();
                        }
                    }
                }
                cancelTask(task);
            }
        };

        // The task holds this single listener, and it fans out to every listener registered on the
        // manager. Handler messages 2, 3 and 4 reach the manager's listeners through it.
        final OnGenFileListener genListener = new OnGenFileListener() {
            @Override
            public final void onFileGenerated(GenerateTask task) {
                if (genFileListeners != null) {
                    for (OnGenFileListener listener : genFileListeners) {
                        (listener).onFileGenerated(task);
                    }
                    String.format("setOnGenFileListener succeess: ");
                }
            }

            @Override
            public final void onFileGenerateFailed(GenerateTask task, int errorCode, String errorMessage) {
                if (genFileListeners != null) {
                    for (OnGenFileListener genFileListener : genFileListeners) {
                        genFileListener.onFileGenerateFailed(task, errorCode, errorMessage);
                    }
                    String.format("setOnGenFileListener fail: ");
                    // The flag is only cleared when the listener list exists, which matches the
                    // way handler case 4 only sets it when a listener is present.
                    fileGenerated = false;
                }
            }
        };
        task.setOnGenFileListener(genListener);

        // Replays a result the task reached before it was posted. State 0 reports the stored
        // error, or code -1 with a generic failure text when none is stored. State 3 reports
        // success.
        if (task.getState() == 0) {
            TaskError error = task.getError();
            if (error != null) {
                genListener.onFileGenerateFailed(task, error.errorCode, error.errorMessage);
            } else {
                genListener.onFileGenerateFailed(task, -1, "生成视频失败");
            }
        } else if (task.getState() == 3) {
            genListener.onFileGenerated(task);
        }
        // The client is built in the GenerateTask constructor, so this branch normally runs. State
        // 2 is set only after setUpEncoder returns.
        if (task.client != null) {
            new StringBuilder("start--").append(task.config.editHelper.getMediaPlayerController().mVideoPlayMode);
            // TaskConfig always sets the range from 0 to Long.MAX_VALUE, so the encoder gets the
            // whole input.
            task.client.setUpEncoder(task.config.startTimeMs, task.config.endTimeMs, new Processor.InfoListener() {
                @Override
                public final void onProcessorError(int errorCode, String errorMessage) {
                    // Same handling as onEncoderError: the error is filled in, state is set to 0,
                    // and message 3 is sent. The Handler then cancels the task and reports the
                    // failure; bug code 200 marks errors from this path.
                    if (task.error == null) {
                        task.error = new TaskError();
                    }
                    task.error.errorCode = errorCode;
                    task.error.errorMessage = errorMessage;
                    task.setState(0);
                    task.setError(task.error);
                    if (task.handler != null) {
                        Message msg = Message.obtain();
                        msg.what = 3;
                        msg.obj = task.error;
                        task.handler.sendMessage(msg);
                    }
                    ApplicationDelegate.reportBug(200, 0, "errorCode = " + errorCode + " errorMsg " + errorMessage);
                }

                @Override
                public final void onProcessorDestroyed() {
                }

                @Override
                public final void onProgress(long current, long max) {
                    new StringBuilder("InfoListener onProgress current ").append(current).append(" max ").append(max);
                }

                @Override
                public final void onProcessorReady() {
                }

                @Override
                public final void onProcessorQosStats(Processor.QosStats stats) {
                }
            }, task.config.editHelper);

            task.setState(2);
        }
    }

    /**
     * 终止一个短视频任务
     *
     * @param task 该任务
     * @return 是否是有效取消。
     */
    public final synchronized boolean cancelTask(GenerateTask task) {
        // task.cancel() stops the client whenever the list exists, even if the task is not in it.
        // The return value is true only if the task was actually removed. A null task throws.
        if (instance == null) {
            return false;
        }
        if (pendingTasks != null) {
            task.cancel();
            return pendingTasks.remove(task);
        }
        return false;
    }

    /**
     * Cancels every pending task and the current task, and empties both listener collections.
     * After that, this object ignores postTask and cancelTask.
     */
    public final void release() {
        synchronized (this) {
            if (pendingTasks != null) {
                for (GenerateTask task : pendingTasks) {
                    task.cancel();
                }
                pendingTasks.clear();
            }
            if (genFileListeners != null) {
                genFileListeners.clear();
                genFileListeners = null;
            }
            taskListeners.clear();

            if (currentTask != null) {
                currentTask.cancel();
                currentTask = null;
            }

            instance = null;
        }
    }

    /**
     * Not synchronized: it reads and writes currentTask and the task's fields directly.
     */
    public final void uploadTask(GenerateTask task, String videoPath, List<TagMatcher.Tag> matchedTags, List<TagMatcher.Tag> selectedTags, float cutTime) {
        if (task == null) {
            return;
        }
        // When the current task changes, a previous task left in state 5 by a failed upload is
        // dropped.
        if (currentTask != null && currentTask != task && currentTask.getState() == 5) {
            cancelTask(currentTask);
        }
        currentTask = task;

        // Listeners hear about the switch before the new task's state is checked.
        if (taskListeners != null) {
            for (OnShortVideoTaskListener taskListener : taskListeners) {
                taskListener.onCurrentTaskChanged(currentTask);
            }
        }

        // State 0 means file generation failed, so the upload is reported as failed and the task
        // is dropped without trying to upload.
        if (task.getState() == 0) {
            if (taskListeners != null) {
                for (OnShortVideoTaskListener listener : taskListeners) {
                    listener.onUploadError();
                }
                cancelTask(task);
            }
        } else {
            // With uploadOnReady false, onSuccess2 keeps the generated files.
            task.uploadOnReady = false;
            task.matchedTags = matchedTags;
            task.selectedTags = selectedTags;

            // For type 1, createVidInfo uses videoPath as the PublishVidInfo title and cutTime as
            // its topic. For example, a cutTime of 3.5f is stored as "3.5".
            task.videoPath = videoPath;
            task.cutTime = String.valueOf(cutTime);
            String.format("uploadTask: cuttime = %s", String.valueOf(cutTime));
            // requestUpload returns early while an upload is already in progress, so repeated
            // calls do not start a second upload.
            GenerateTask.startUpload(task);
        }
    }

    public final GenerateTask findTask(String id) {
        synchronized (this) {
            // A linear search over pending tasks. A null id, or no tasks posted yet, gives null.
            if (pendingTasks == null || id == null) {
                return null;
            }

            for (GenerateTask task : pendingTasks) {
                if (id.equals(task.id)) {
                    return task;
                }
            }
            return null;
        }
    }

    /**
     * Shared by every task. It is true only after a task's handler handled message 4 with a
     * listener attached and no later post or failure reset it.
     */
    private static boolean fileGenerated;

    public static boolean isFileGenerated() {
        return fileGenerated;
    }

    /**
     * Returns null when the KsyRecordClientConfig builder threw, because clientConfig is then left
     * null.
     */
    public static GenerateTask createTask(Context context, int type, int width, int height, int qualityLevel, String inputPath, String inputName, MediaEditHelper editHelper) {
        new StringBuilder("createTask--").append(editHelper.getMediaPlayerController().mVideoPlayMode);
        TaskConfig config = new TaskConfig(context, type, width, height, qualityLevel, inputPath, inputName, editHelper);
        if (config.clientConfig != null) {
            return new GenerateTask(config);
        }

        return null;
    }

    public interface TaskCallback {
        void onTaskFailed(GenerateTask task);

        void onTaskProgress(GenerateTask task, int progress);

        void onTaskSucceeded(GenerateTask task, FeedBO feed);

        void onTaskDone(GenerateTask task);
    }

    /**
     * Gets the snapshot paths and bitmaps that the client produces, used as cover candidates.
     */
    public interface CoverCallback {
        void onCoverReady(List<String> paths, List<Bitmap> bitmaps);
    }

    /**
     * 短视频任务链状态监听器
     */
    public interface OnShortVideoTaskListener {
        void onUploadSuccess(FeedBO feed);

        void onUploadError();

        void onUploadProgress(int progress);

        void onTaskDone();

        void onCurrentTaskChanged(GenerateTask task);
    }

    /**
     * 短视频生成文件状态监听器
     */
    public interface OnGenFileListener {
        void onFileGenerated(GenerateTask task);

        void onFileGenerateFailed(GenerateTask task, int errorcode, String errorMessage);
    }

    public interface OnPreUploadListener {

    }

    /**
     * Carries snapshot paths and bitmaps in the Handler message 1 and can travel in a Parcel.
     */
    public static class UploadBitmap implements Parcelable {
        public List<String> paths;
        public List<Bitmap> bitmaps;

        protected UploadBitmap(Parcel in) {
            // The read order must match writeToParcel: paths first, then bitmaps.
            paths = in.readArrayList(ArrayList.class.getClassLoader());
            bitmaps = in.readArrayList(ArrayList.class.getClassLoader());
        }

        public static final Creator<UploadBitmap> CREATOR = new Creator<UploadBitmap>() {
            @Override
            public UploadBitmap createFromParcel(Parcel in) {
                return new UploadBitmap(in);
            }

            @Override
            public UploadBitmap[] newArray(int size) {
                return new UploadBitmap[size];
            }
        };

        public UploadBitmap(List<String> paths, List<Bitmap> bitmaps) {
            this.paths = paths;
            this.bitmaps = bitmaps;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeList(paths);
            dest.writeList(bitmaps);
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }

    /**
     * Holds the encoder settings and the input for one task. The GenerateTask constructor and
     * postTask read its fields directly.
     */
    public static class TaskConfig {

        private Context context;

        private int type;

        private KsyRecordClientConfig clientConfig;
        MediaEditHelper editHelper;
        /**
         * 视频宽度
         */
        private int width;
        /**
         * 视频高度
         */
        private int height;
        private int frameRate;
        private int keyframeInterval;

        private int threadCount;
        private int qualityLevel;
        private String inputPath;
        private String inputName;
        private long startTimeMs;
        private long endTimeMs;

        public TaskConfig(Context context, int type, int width, int height, int qualityLevel, String inputPath, String inputName, MediaEditHelper helper) {
            this.type = type;
            this.width = width;
            this.height = height;
            this.qualityLevel = qualityLevel;
            // Landscape or square input keeps its own size. For example, 1280x720 is encoded at
            // 1280x720, while 720x1280 uses the width and height from MediaRecHelper for the
            // remote short-recording level.
            boolean isKuaiVideo = width >= height;
            KsyRecordClientConfig.Builder builder = new KsyRecordClientConfig.Builder();

            builder.setMode(2);

            builder.setVideoProfile(MediaRecHelper.getQuality(RemoteConfig.getShortRecLevel()));
            builder.setVideoWidth(isKuaiVideo ? width : MediaRecHelper.getVidWidthConfig(RemoteConfig.getShortRecLevel()));
            builder.setVideoHeigh(isKuaiVideo ? height : MediaRecHelper.getVidHeightConfig(RemoteConfig.getShortRecLevel()));
            builder.setVideoBitRate(RemoteConfig.getShortRecVbr());
            builder.setVideoFrameRate(RemoteConfig.getShortRecVfr());
            builder.setVideoKeyframeInterval(RemoteConfig.getShortRecVki());
            builder.setAudioBitRate(RemoteConfig.getShortRecAbr());
            builder.setMediaCodecEnabled(true);
            builder.setRotateByCodec(false);
            // If build throws, clientConfig stays null and createTask returns null instead of a
            // task.
            try {
                clientConfig = builder.build();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // These fixed values go to the ShortVideoGenerateClient constructor. They are separate
            // from the remote-config frame rate and keyframe interval given to the builder.
            frameRate = 20;
            keyframeInterval = 2;
            threadCount = 3;

            this.inputPath = inputPath;
            this.inputName = inputName;

            this.startTimeMs = 0;
            this.endTimeMs = Long.MAX_VALUE;
            this.context = context;
            editHelper = helper;
        }
    }

    /**
     * Error code and message that move from encoder callbacks through the handler to the
     * OnGenFileListener list.
     */
    public static class TaskError implements Parcelable {
        public int errorCode;
        public String errorMessage;

        public TaskError() {
        }

        protected TaskError(Parcel in) {
            errorCode = in.readInt();
            errorMessage = in.readString();
        }

        public static final Creator<TaskError> CREATOR = new Creator<TaskError>() {
            @Override
            public TaskError createFromParcel(Parcel in) {
                return new TaskError(in);
            }

            @Override
            public TaskError[] newArray(int size) {
                return new TaskError[size];
            }
        };

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(errorCode);
            dest.writeString(errorMessage);
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }

    /**
     * One export-and-upload job. Recorder callbacks and snapshots arrive as Handler messages;
     * VidInfo upload callbacks update the state and call the manager's TaskCallback.
     */
    public static class GenerateTask implements VidInfo.OnUploadListener, ShortVideoGenerateClient.OnSnapshotListener {
        public String id;
        public ShortVideoGenerateClient client;
        public int progress;
        public FeedBO feed;
        public String videoPath;
        public UploadBitmap uploadBitmap;
        boolean uploadOnReady;
        /**
         * Runs on the main looper. Message 1 is a snapshot, 2 a file-generation error, 3 an
         * encoder or processor error, and 4 a finished file.
         */
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1: {
                        String.format("handleMessage: ");
                        // The cover is stored even when no callback is set yet, so
                        // setCoverCallback can deliver it later.
                        uploadBitmap = (UploadBitmap) msg.obj;
                        new StringBuilder("mUploadBitmap ").append(uploadBitmap);
                        if (coverCallback != null && uploadBitmap != null) {
                            String.format("handleMessage: != null");
                            coverCallback.onCoverReady(uploadBitmap.paths, uploadBitmap.bitmaps);
                        }
                    }
                    break;
                    // Both error kinds first remove the task from the manager and then report the
                    // TaskError carried in msg.obj.
                    case 3:
                    case 2:

                        getInstance().cancelTask(GenerateTask.this);

                        if (genFileListener != null) {
                            TaskError err = (TaskError) msg.obj;
                            genFileListener.onFileGenerateFailed(GenerateTask.this, err.errorCode, err.errorMessage);
                        }
                        break;
                    case 4:
                        if (genFileListener != null) {
                            genFileListener.onFileGenerated(GenerateTask.this);
                            // This writes the manager's static flag, and only when a file listener
                            // is attached.
                            fileGenerated = true;
                        }
                        break;
                }
            }
        };
        TaskError error;
        TaskConfig config;
        private VidInfo vidInfo;
        private List<TagMatcher.Tag> matchedTags;
        private boolean uploadStarted;
        /**
         * Values used here: 0 error, 1 created, 2 encoding, 3 file ready, 5 upload error, 6
         * progress, 7 onStart, 8 uploaded. Guarded by the task's monitor.
         */
        private int state;
        private OnGenFileListener genFileListener;
        private CoverCallback coverCallback;
        private String cutTime;
        List<TagMatcher.Tag> selectedTags;

        private TaskCallback callback;

        public static void startUpload(GenerateTask task) {
            task.requestUpload();
        }

        /**
         * Sets state 1 and builds the client with this task's handler, so the client's messages
         * come back through handleMessage.
         */
        private GenerateTask(TaskConfig config) {
            this.config = config;
            setState(1);
            client = new ShortVideoGenerateClient(
                    config.context,
                    config.width,
                    config.height,
                    config.qualityLevel,
                    config.frameRate,
                    config.keyframeInterval,
                    config.threadCount,
                    handler);

            client.getShortVideoRecorder().setOnVideoListener(new ShortVideoRecorder.OnVideoListener() {
                @Override
                public final void onEncoderStarted(int width) {
                }

                @Override
                public final void onEncoderFinished() {
                }

                @Override
                public final void onEncoderSuspended(int recordedSecond) {
                }

                @Override
                public final void onFileGenStarted() {
                }

                @Override
                public final void onFileGenFinished() {
                    // Locks the same monitor as requestUpload, so the upload starts exactly once.
                    // If upload was requested earlier, it starts here; if it is requested later,
                    // requestUpload sees state 3.
                    synchronized (GenerateTask.this) {
                        setState(3);

                        if (handler != null) {
                            handler.sendEmptyMessage(4);
                        }
                        if (uploadStarted) {
                            beginUpload();
                        }
                    }
                }

                @Override
                public final void onFileGenError(ShortVideoRecorder.RecorderError error, String detail) {
                    if (GenerateTask.this.error == null) {
                        GenerateTask.this.error = new TaskError();
                    }
                    // The code is the ordinal of the RecorderError enum, so reordering that enum
                    // changes the codes that get reported.
                    GenerateTask.this.error.errorCode = error.ordinal();
                    GenerateTask.this.error.errorMessage = detail;
                    setState(0);
                    setError(GenerateTask.this.error);

                    if (handler != null) {
                        Message msg = Message.obtain();
                        // Message 2 makes the handler cancel the task and report a failure; bug
                        // code 202 marks file-generation errors.
                        msg.what = 2;
                        msg.obj = GenerateTask.this.error;
                        handler.sendMessage(msg);
                    }
                    ApplicationDelegate.reportBug(202, 0, "error = " + error.name() + " detail " + detail);
                }

                @Override
                public final void onEncoderError(ShortVideoRecorder.RecorderError error, String detail) {
                    if (GenerateTask.this.error == null) {
                        GenerateTask.this.error = new TaskError();
                    }
                    GenerateTask.this.error.errorCode = error.ordinal();
                    GenerateTask.this.error.errorMessage = detail;
                    setState(0);
                    setError(GenerateTask.this.error);
                    if (handler != null) {
                        Message msg = Message.obtain();
                        // Message 3 goes down the same handler path as processor errors; bug code
                        // 201 marks encoder errors.
                        msg.what = 3;
                        msg.obj = GenerateTask.this.error;
                        handler.sendMessage(msg);
                    }
                    ApplicationDelegate.reportBug(201, 0, "error = " + error.name() + " detail " + detail);
                }
            });

            // The client gets its config, snapshot listener, input and edit data before postTask
            // calls setUpEncoder.
            client.setConfig(config.clientConfig);
            client.setOnSnapshotListener(this);

            client.setInPath(config.inputPath, config.inputName);

            if (config.editHelper != null) {
                client.getShortVideoRecorder().setEditVideoInfo(config.editHelper.getEditVideoInfo());
            }
        }

        /**
         * If a snapshot has already arrived, the cover is delivered at once.
         */
        public final void setCoverCallback(CoverCallback callback) {
            coverCallback = callback;
            if (coverCallback != null && uploadBitmap != null) {
                callback.onCoverReady(uploadBitmap.paths, uploadBitmap.bitmaps);
            }
        }

        void setOnGenFileListener(OnGenFileListener listener) {
            genFileListener = listener;
        }

        /**
         * Only stops the client; removing the task from the manager is left to cancelTask.
         */
        public final void cancel() {
            if (client != null) {
                client.stopVideoClient(false);
            }
        }

        public final synchronized int getState() {
            return state;
        }

        public final synchronized void setState(int state) {
            this.state = state;
        }

        private synchronized TaskError getError() {
            return error;
        }

        public final synchronized void setError(TaskError error) {
            this.error = error;
        }

        public final synchronized boolean isUploadStarted() {
            return uploadStarted;
        }

        private synchronized void setUploadStarted(boolean uploadStarted) {
            this.uploadStarted = uploadStarted;
        }

        /**
         * uploadStarted stops a second upload and is cleared again by onSuccess2, onError, onStart
         * and onMessage.
         */
        private synchronized void requestUpload() {
            if (isUploadStarted()) {
                return;
            }
            setUploadStarted(true);
            beginUpload();
        }

        private synchronized void beginUpload() {
            // Any state from 3 upward passes this check, so after a failed upload (state 5) a
            // retry reuses the cached vidInfo. Before state 3, nothing happens until
            // onFileGenFinished calls this method again.
            if (getState() >= 3) {
                if (vidInfo == null) {
                    vidInfo = createVidInfo();
                }
                if (vidInfo != null) {
                    vidInfo.upload(this);
                }
                new StringBuilder("beginUpload ").append(Thread.currentThread().getName());
            }
        }

        /**
         * Reads the encoded output file and builds the upload description for config.type. It
         * returns null when the file has no video, parsing fails or the type is not handled.
         */
        public final VidInfo createVidInfo() {
            MediaInfoParser parser = new MediaInfoParser();
            try {
                parser.initDataSource(client.getShortVideoRecorder().getMediaRecHelper().getOutputPath());
                if (parser.hasVideo()) {
                    vidInfo = null;
                    // Type 1 carries the title, tags, topic and followed tags. Types 2, 5 and 6
                    // get a plain NormalVidInfo. Any other type throws in debug builds and
                    // otherwise returns the null set above.
                    if (config.type == 1) {
                        vidInfo = new PublishVidInfo();

                        ((PublishVidInfo) vidInfo).title = videoPath;
                        ((PublishVidInfo) vidInfo).tags = matchedTags;
                        ((PublishVidInfo) vidInfo).topic = cutTime;
                        ((PublishVidInfo) vidInfo).followTags = selectedTags;
                        ((PublishVidInfo) vidInfo).tagsEnabled = true;
                    } else if (config.type == 2 || config.type == 6 || config.type == 5) {
                        vidInfo = new NormalVidInfo();
                    } else {
                        if (CommonConflict.DEBUG) {
                            throw new IllegalArgumentException("type incorrect");
                        }
                        return vidInfo;
                    }
                    vidInfo.uploadType = config.type;
                    // Integer division truncates: a parser duration of 15500 becomes 15.
                    vidInfo.duration = (int) (parser.getDurations() / 1000);
                    // A cover is set only if a snapshot arrived before this call and its first
                    // path is not empty.
                    if (uploadBitmap != null && !uploadBitmap.paths.isEmpty() && !TextUtils.isEmpty(uploadBitmap.paths.get(0))) {
                        vidInfo.coverPath = uploadBitmap.paths.get(0);
                    }
                    vidInfo.videoPath = client.getShortVideoRecorder().getMediaRecHelper().getOutputPath();

                    int[] vSize = parser.getVideoSize(parser.getVideoFormat());
                    vidInfo.width = vSize[0];
                    vidInfo.height = vSize[1];
                } else {
                    ApplicationDelegate.reportBug(203, 0, "error = no video");
                }
            } catch (IOException e) {
                // Exceptions are only reported. vidInfo keeps whatever it held, and beginUpload
                // skips the upload when it is null.
                ApplicationDelegate.getInstance().reportException((Throwable) e);
            } catch (IllegalArgumentException e) {
                ApplicationDelegate.getInstance().reportException((Throwable) new IllegalArgumentException(" outPath = " + client.getShortVideoRecorder().getMediaRecHelper().getOutputPath()));
            }
            return vidInfo;
        }

        @Override
        public final void onSuccess2(FeedBO feed) {
            setUploadStarted(false);
            setState(8);
            this.feed = feed;
            if (callback != null) {
                callback.onTaskSucceeded(this, feed);
            }
            // Files are deleted only when uploadOnReady is true; uploadTask always sets it to
            // false.
            if (uploadOnReady) {
                if (vidInfo != null) {
                    vidInfo.deleteFiles();
                }
            }
        }

        @Override
        public final void onError(VidInfo.ErrorCode code) {
            // State 5 keeps a failed current task pending in the manager until uploadTask switches
            // to another task.
            setState(5);
            setUploadStarted(false);
            if (callback != null) {
                callback.onTaskFailed(this);
            }
        }

        @Override
        public final void onProgress3(int progress) {
            this.progress = progress;
            setState(6);
            if (callback != null) {
                callback.onTaskProgress(this, progress);
            }
        }

        @Override
        public final void onStart() {
            setUploadStarted(false);
            setState(7);
            if (callback != null) {
                callback.onTaskDone(this);
            }
        }

        @Override
        public final void onMessage(String message) {
            setUploadStarted(false);
            if (callback != null) {
                callback.onTaskFailed(this);
            }
        }

        @Override
        public void onSnapshot(List<String> paths, List<Bitmap> bitmaps) {
            Message message = Message.obtain();
            message.what = 1;
            message.obj = new UploadBitmap(paths, bitmaps);
            handler.sendMessage(message);
        }
    }
}
