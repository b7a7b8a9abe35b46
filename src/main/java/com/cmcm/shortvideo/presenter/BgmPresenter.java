/*
 * Loads paged background-music listings over HTTP and checks whether each track already exists
 * locally as an mp3 or wav. It downloads missing mp3s and converts an mp3 to a wav by passing
 * decoded frames from AudioFileReader to a ShortVideoRecorder. Finished wav files are registered
 * with MediaEditHelper, either as a global background track or as a sound effect placed on the
 * video timeline. Two fields on each BgmBO carry the shared state: author holds the mp3 path and
 * coverUrl holds the wav path, and the existence checks set them as side effects for later steps
 * to read. Previews use a SoundPool that plays each sample as soon as it loads, or a
 * RecordPlayThread that streams a wav through SoundTouch into the shared audioTrack. A lazily
 * created static thread pool runs reader shutdowns and any command passed to execute.
 */
package com.cmcm.shortvideo.presenter;

import android.app.Activity;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;
import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.download.DownloadInfo;
import com.cm.common.download.DownloadObserver;
import com.cm.common.download.DownloadRequest;
import com.cm.common.download.DownloadUtil;
import com.cm.common.http.HttpManager;
import com.cm.common.run.NamedThreadFactory;
import com.cmcm.BloodEyeApplication;
import com.cmcm.cmlive.activity.VideoEditActivity;
import com.cmcm.live.utils.cloudconfig.RemoteConfig;
import com.cmcm.shortvideo.model.ShortVidMsg;
import com.cmcm.shortvideo.presenter.bo.BgmBO;
import com.cmcm.soundtouch.SoundTouch;
import com.ralviria.recordlib.service.core.KsyRecordClientConfig;
import com.ralviria.recordlib.service.core.ShortVideoRecorder;
import com.ralviria.recordlib.service.model.base.Frame;
import com.ralviria.recordlib.service.model.base.Processor;
import com.ralviria.recordlib.service.model.base.SectionConfig;
import com.ralviria.recordlib.service.model.base.SoundEffectSec;
import com.ralviria.recordlib.service.model.processor.AudioFileReader;
import com.ralviria.recordlib.service.model.processor.Mp4InputProcessor;
import com.ralviria.recordlib.service.model.wav.WavFileHeader;
import com.ralviria.recordlib.service.model.wav.WavFileReader;
import com.ralviria.recordlib.service.util.LogHelper;
import com.ralviria.recordlib.service.util.MediaEditHelper;
import com.ralviria.recordlib.service.util.MediaFormatHelper;
import com.ralviria.recordlib.service.util.MediaInfoParser;
import com.ralviria.recordlib.service.util.MediaRecHelper;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class BgmPresenter {
    private static final String TAG = "com.cmcm.shortvideo.presenter.BgmPresenter";
    /**
     * Sent with every listing request and incremented after each non-empty page, so the next call
     * asks for the following page; nothing here resets it.
     */
    private int pageIndex = 1;

    /**
     * Created eagerly, then released and nulled by release().
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * One entry for each stream the load-complete listener started. stopAllSounds drains the list
     * from the end.
     */
    public ArrayList<Sound> sounds = new ArrayList<Sound>();
    public RecordPlayThread recordPlayThread;
    /**
     * Shared between createAudioTrack, which assigns it, and RecordPlayThread.run, which creates
     * it when null, writes to it, then stops, releases and nulls it, so the next run starts with a
     * fresh track.
     */
    private AudioTrack audioTrack;
    /**
     * Static, so every presenter shares one pool. ensureExecutor creates it on first use.
     */
    private static volatile ExecutorService executor;
    /**
     * Weak, so the presenter does not keep the activity alive. addBgmSoundEffect reads it to reach
     * the video's media info.
     */
    private WeakReference<Activity> activityRef;

    /**
     * Pairs a loaded sample id with the stream id that play returned; stopAllSounds needs both to
     * stop and unload.
     */
    public static class Sound {
        public int soundId;
        public int streamId;
    }

    public interface OnSoundEditListener {

        void onBgmAdded(BgmBO bgmBO);

        void onBgmRemoved(BgmBO bgmBO);

        void onEditCancelled();

        void onEditFinished();
    }

    /**
     * Callbacks of downloadBgm. onDownloadExists fires synchronously before any download starts;
     * the other three come from download observer updates.
     */
    public interface OnBgmDownloadListener {

        void onDownloadError(String msg);

        void onDownloadExists();

        void onDownloadStart();

        void onDownloadSuccess();
    }

    /**
     * Used by selectBgm and generateWavFile. onBgmReady is only reached once bo.coverUrl points at
     * a usable wav.
     */
    public interface OnSelectBgmListener {

        void onBgmError();

        void onBgmReady();
    }

    /**
     * Set to null by release(). Methods that need it then return early or skip the registration
     * step.
     */
    public MediaEditHelper mediaEditHelper;
    public List<BgmBO> bgmList = new ArrayList<>();

    public BgmPresenter(Activity activity, MediaEditHelper mediaEditHelper) {
        activityRef = new WeakReference<>(activity);
        this.mediaEditHelper = mediaEditHelper;
    }

    /**
     * Sends a BgmMsg carrying the caller's index and this presenter's pageIndex. Example: the
     * first reply holds 20 items and 3 of them are already in bgmList, so pageIndex becomes 2 and
     * step 1 delivers 17 entries. Each delivered entry has downloadState 1 if its file is present
     * locally, else 0. An empty reply leaves pageIndex unchanged and still delivers an empty list.
     */
    public final void loadBgmList(final int back_akt_pageIndex,
            final AsyncActionCallback resultCallback) {
        ShortVidMsg.BgmMsg bgmMsg = new ShortVidMsg.BgmMsg(back_akt_pageIndex, pageIndex,
                new AsyncActionCallback() {
                    @Override
                    public final void onResult(int stepType, Object data) {
                        if (stepType == 1) {
                            // The new entries go to the caller, which adds them to bgmList on the
                            // main thread together with its notify (the adapters share that list).
                            List<BgmBO> fresh = new ArrayList<>();
                            // A null or non-List payload still produces a step-1 callback, with an
                            // empty list.
                            if (data != null && data instanceof List) {
                                List<BgmBO> back_akt_response = (List<BgmBO>) data;
                                if (back_akt_response.size() > 0) {
                                    BgmPresenter.this.pageIndex++;

                                    for (int i = 0; i < back_akt_response.size(); i++) {
                                        BgmBO back_akt_mo = back_akt_response.get(i);
                                        // Skips duplicates both against bgmList and within this
                                        // same page, using BgmBO's equals.
                                        if (!BgmPresenter.this.bgmList.contains(back_akt_mo) && !fresh.contains(back_akt_mo)) {
                                            // Besides deciding downloadState, this check writes
                                            // the local mp3 or wav path into the entry.
                                            if (BgmPresenter.this.isBgmReady(back_akt_mo)) {
                                                back_akt_mo.downloadState = 1;
                                            } else {
                                                back_akt_mo.downloadState = 0;
                                            }
                                            fresh.add(back_akt_mo);
                                        }
                                    }
                                }
                            }
                            // Every step type from 1 to 9 is forwarded as is; only 1 carries data,
                            // the entries new to bgmList.
                            if (resultCallback != null) {
                                resultCallback.onResult(1, fresh);
                            }
                        } else if (stepType == 2) {
                            if (resultCallback != null) {
                                resultCallback.onResult(2, (Object) null);
                            }
                        } else if (stepType == 3) {
                            if (resultCallback != null) {
                                resultCallback.onResult(3, (Object) null);
                            }
                        } else if (stepType == 4) {
                            if (resultCallback != null) {
                                resultCallback.onResult(4, (Object) null);
                            }
                        } else if (stepType == 5) {
                            if (resultCallback != null) {
                                resultCallback.onResult(5, (Object) null);
                            }
                        } else if (stepType == 6) {
                            if (resultCallback != null) {
                                resultCallback.onResult(6, (Object) null);
                            }
                        } else if (stepType == 7) {
                            if (resultCallback != null) {
                                resultCallback.onResult(7, (Object) null);
                            }
                        } else if (stepType == 8) {
                            if (resultCallback != null) {
                                resultCallback.onResult(8, (Object) null);
                            }
                        } else if (stepType == 9) {
                            if (resultCallback != null) {
                                resultCallback.onResult(9, (Object) null);
                            }
                        }
                    }
                });
        HttpManager.getInstance();
        HttpManager.send(bgmMsg);
    }

    // 检查背景音乐是否已经下载
    public final boolean isBgmReady(final BgmBO bo) {
        if (bo == null) {
            return false;
        } else {
            return isLocalMp3Exists(bo) || isLocalWavExists(bo);
        }
    }

    /**
     * Path is genBgmStorageDir(safeName)/safeName.mp3; a name "a/b" becomes a_b.mp3 inside the
     * directory for "a_b". A zero-length file counts as missing, so the empty placeholder that
     * downloadBgm creates does not count as ready. On a hit, the path is stored in bo.author.
     */
    private boolean isLocalMp3Exists(BgmBO bo) {
        if (bo == null) {
            return false;
        }
        if (mediaEditHelper == null) {
            return false;
        }

        String safeName = toSafeFileName(bo.name);
        String basedir = mediaEditHelper.genBgmStorageDir(safeName);
        String targetPath = basedir + File.separator + safeName + ".mp3";
        File targetFile = new File(targetPath);
        if (targetFile.exists() && targetFile.length() != 0) {
            bo.author = targetPath;
            return true;
        }
        return false;
    }

    /**
     * Same lookup for safeName.wav; on a hit, the path is stored in bo.coverUrl, which
     * addBgmSection and addBgmSoundEffect open.
     */
    private boolean isLocalWavExists(BgmBO bo) {
        if (bo == null) {
            return false;
        }
        if (mediaEditHelper == null) {
            return false;
        }
        String safeName = toSafeFileName(bo.name);
        String basedir = mediaEditHelper.genBgmStorageDir(safeName);
        String targetPath = basedir + File.separator + safeName + ".wav";
        File targetFile = new File(targetPath);
        if (targetFile.exists() && targetFile.length() != 0) {
            bo.coverUrl = targetPath;
            return true;
        }
        return false;
    }

    /**
     * Replaces the platform path separator with '_' so a track name cannot add directory levels.
     * Null or empty input yields an empty name.
     */
    private static String toSafeFileName(final String fname) {
        if (TextUtils.isEmpty(fname)) {
            return "";
        }
        return fname.replace(File.separatorChar, '_');
    }

    /**
     * If the track is already local, onDownloadExists is called without a null check, so the
     * listener must be non-null in that case. Otherwise the mp3 target path is fixed before the
     * download is queued.
     */
    public final void downloadBgm(final BgmBO bo,
            final BgmPresenter.OnBgmDownloadListener downloadListener) {
        if (isBgmReady(bo)) {
            downloadListener.onDownloadExists();
            return;
        }

        this.ensureExecutor();
        if (mediaEditHelper == null) {
            return;
        }

        String safeName = toSafeFileName(bo.name);
        String basedir = mediaEditHelper.genBgmStorageDir(safeName);
        // Stored before the download starts, so generateWavFile and the existence check read the
        // same path later.
        bo.author = basedir + File.separator + safeName + ".mp3";

        // Any old file is deleted and an empty one is created. Until the download fills it, its
        // zero length keeps isBgmReady false.
        File targetFile = new File(bo.author);
        if (targetFile.exists()) {
            targetFile.delete();
        }
        try {
            targetFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Keyed by bo.key. outputDir receives the full mp3 file path, not a directory.
        final DownloadInfo.Builder build = new DownloadInfo.Builder(bo.key);
        build.outputDir = bo.author;
        build.priority = 3;
        build.type = "Music";
        DownloadInfo downloadInfo = build.build();
        DownloadUtil.getInstance();
        DownloadUtil.enqueueWithObserver(downloadInfo, new DownloadObserver() {
            // Checks run in order: ready-to-unzip reports success, failure reports errorCode as
            // text, status 2 reads progress without forwarding it, and status 1 reports start.
            // Success and failure therefore win over any status value.
            @Override
            public final void onUpdate(DownloadRequest request) {
                if (request.isReadyToUnzip()) {
                    if (downloadListener != null) {
                        downloadListener.onDownloadSuccess();
                    }
                } else if (request.isFailed()) {
                    if (downloadListener != null) {
                        downloadListener.onDownloadError("" + request.errorCode);
                    }
                } else if (request.status == 2) {
                    if (downloadListener != null) {
                        request.getProgress();
                    }
                } else if (request.status == 1 && downloadListener != null) {
                    downloadListener.onDownloadStart();
                }
            }
        });
    }

    /**
     * Opens the wav at bo.coverUrl only to read its header. It returns null if opening throws or
     * reports failure. Duration is header seconds × 1000, so 12.5 s becomes 12500 ms. The section
     * is marked global with percentage 0. It is registered when the helper exists and returned
     * either way.
     */
    public final SoundEffectSec addBgmSection(BgmBO bo) {
        WavFileReader reader = new WavFileReader();
        boolean openOK = false;
        try {
            openOK = reader.openFile(bo.coverUrl);
        } catch (IOException e) {
            e.printStackTrace();
            LogHelper.d(TAG, "addBgmSection\n" + e.getMessage());
            return null;
        }
        if (!openOK) {
            return null;
        }

        SoundEffectSec bgmSection = new SoundEffectSec();
        bgmSection.isGlobalBgm = true;
        bgmSection.wavLocalPath = bo.coverUrl;
        bgmSection.percentage = 0;
        bgmSection.duration = (long) (reader.getWavFileHeader().getDuration() * 1000.0F);
        try {
            reader.closeFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (mediaEditHelper != null) {
            mediaEditHelper.addGlobalBgm(bgmSection);
        }
        return bgmSection;
    }

    /**
     * Returns null without adding anything when a section with the same wav path and exactly the
     * same percentage is already registered. The float comparison is exact, so 0.5 and 0.50001
     * count as different entries.
     */
    public final SoundEffectSec addBgmSoundEffect(BgmBO bo, float percentage) {
        if (mediaEditHelper != null) {
            List<SoundEffectSec> soundEffectSecs = mediaEditHelper.getSoundEffectSecs();
            boolean found = false;
            for (SoundEffectSec effectSec : soundEffectSecs) {
                if (TextUtils.equals(bo.coverUrl, effectSec.wavLocalPath)
                        && percentage == effectSec.percentage) {
                    found = true;
                }
            }
            if (found) {
                return null;
            }
        }

        WavFileReader reader = new WavFileReader();
        boolean openOK = false;
        try {
            openOK = reader.openFile(bo.coverUrl);
        } catch (IOException e) {
            e.printStackTrace();
            LogHelper.d(TAG, "addBgmSection\n" + e.getMessage());
            return null;
        }
        if (!openOK) {
            return null;
        }

        // startTsMs is the parsed video duration times percentage, truncated: a duration of 30000
        // at 0.5 gives 15000. If the activity is gone, is not a VideoEditActivity, or has no
        // processor or parser, startTsMs keeps its default.
        SoundEffectSec effect = new SoundEffectSec();
        effect.wavLocalPath = bo.coverUrl;
        effect.percentage = percentage;
        effect.duration = (long) (reader.getWavFileHeader().getDuration() * 1000.0F);
        try {
            reader.closeFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Activity activity = activityRef != null ? activityRef.get() : null;
        if (activity != null && activity instanceof VideoEditActivity) {
            VideoEditActivity editActivity = (VideoEditActivity) activity;
            Mp4InputProcessor mp4Processor = editActivity.mp4Processor;
            if (mp4Processor != null) {
                MediaInfoParser mediaInfoParser = mp4Processor.getMediaInfoParser();
                if (mediaInfoParser != null) {
                    effect.startTsMs = (long) (mediaInfoParser.getDurations() * percentage);
                }
            }

        }
        if (mediaEditHelper != null) {
            mediaEditHelper.addSoundEffectSec(effect);
        }
        return effect;
    }

    /**
     * Stops every preview sound first, which also creates the pool if needed. An existing wav is
     * reported ready at once, and this isLocalWavExists call is what sets bo.coverUrl, because
     * isBgmReady stops at the mp3. With only an mp3, it converts without seeking (-1) and with a
     * 17,000,000 µs limit, writing the wav beside the mp3. With neither file, no callback fires.
     */
    public final void selectBgm(BgmBO bo, final BgmPresenter.OnSelectBgmListener listener) {
        stopAllSounds();

        if (isBgmReady(bo)) {
            if (isLocalWavExists(bo)) {
                DownloadUtil.getInstance().recordSource(bo.key, "Music",
                        bo.author);
                listener.onBgmReady();
            } else if (isLocalMp3Exists(bo)) {
                generateWavFile(bo, listener, -1, 17000000, false);
            }
        }
    }

    /**
     * Releases the pool and the player and drops the helper. A running RecordPlayThread still owns
     * audioTrack and releases it itself once its running flag is cleared.
     */
    public final void release() {
        if (soundPool != null) {
            soundPool.setOnLoadCompleteListener(null);
            soundPool.release();
            soundPool = null;
        }
        mediaEditHelper = null;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * 生成wav原始需要转码mp3-》wav
     */
    public final void generateWavFile(final BgmBO bo, final OnSelectBgmListener listener,
            final long startTsUs, final long durationUs, final boolean forBgm) {
        new StringBuilder(" generateWavFile startTsUs: ").append(startTsUs)
                .append("   durationUs: ")
                .append(durationUs);

        // Encoder settings come from the remote short-recording values. If build throws, config
        // stays null and is still passed to setConfig.
        KsyRecordClientConfig config;
        KsyRecordClientConfig.Builder builder = new KsyRecordClientConfig.Builder();
        builder.setMode(2);

        builder.setVideoProfile(MediaRecHelper.getQuality(RemoteConfig.getShortRecLevel()));
        builder.setVideoWidth(MediaRecHelper.getVidWidthConfig(RemoteConfig.getShortRecLevel()));
        builder.setVideoHeigh(MediaRecHelper.getVidHeightConfig(RemoteConfig.getShortRecLevel()));
        builder.setVideoBitRate(RemoteConfig.getShortRecVbr());
        builder.setVideoFrameRate(RemoteConfig.getShortRecVfr());
        builder.setVideoKeyframeInterval(RemoteConfig.getShortRecVki());
        builder.setAudioBitRate(RemoteConfig.getShortRecAbr());
        builder.setMediaCodecEnabled(true);
        builder.setRotateByCodec(false);
        try {
            config = builder.build();
        } catch (Exception e) {
            e.printStackTrace();
            config = null;
        }

        // Returns before any listener call, so in this case the caller receives neither ready nor
        // error.
        if (mediaEditHelper == null) {
            return;
        }

        // 控制已经读取的数据
        final long audioLen;
        // -1 means no limit, because the frame listener only cuts when audioLen > 0. A positive
        // duration is converted to a byte count by the WAV header helper.
        if (durationUs <= 0) {
            audioLen = -1;
        } else {
            audioLen = WavFileHeader.getAudLenByVidDurationDefault(durationUs);
        }
        // 输出文件路径
        String safeName = toSafeFileName(bo.name);
        String basedir = mediaEditHelper.genBgmStorageDir(safeName);
        final String outputPath;
        // With forBgm false, the output is safeName.wav beside the mp3, which is exactly the path
        // isLocalWavExists probes, so a later selectBgm finds it directly.
        if (!forBgm) {
            outputPath = basedir + File.separator + safeName + ".wav";
        } else {
            outputPath = mediaEditHelper.genAudioPath("bgm", safeName, true);
        }

        final ShortVideoRecorder recorder = new ShortVideoRecorder(BloodEyeApplication.getInstance(),
                0,
                2, false, true, "", outputPath, true,
                safeName);
        recorder.setConfig(config);
        // Each terminal callback reports once and then clears the recorder's listener.
        recorder.setOnVideoListener(new ShortVideoRecorder.OnVideoListener() {
            @Override
            public void onEncoderStarted(int msgWhat) {

            }

            @Override
            public void onEncoderSuspended(int msgWhat) {

            }

            @Override
            public void onEncoderError(ShortVideoRecorder.RecorderError recorderError,
                    String msg) {
                listener.onBgmError();
                recorder.setOnVideoListener(null);
            }

            @Override
            public void onEncoderFinished() {

            }

            @Override
            public void onFileGenStarted() {

            }

            @Override
            public void onFileGenFinished() {
                // coverUrl is set before onBgmReady, so the listener can call addBgmSection or
                // addBgmSoundEffect straight away.
                bo.coverUrl = outputPath;
                listener.onBgmReady();
                recorder.setOnVideoListener(null);
            }

            @Override
            public void onFileGenError(ShortVideoRecorder.RecorderError recorderError,
                    String msg) {
                listener.onBgmError();
                recorder.setOnVideoListener(null);
            }
        });

        // Decodes the mp3 that downloadBgm or isLocalMp3Exists stored in bo.author.
        final AudioFileReader reader = new AudioFileReader(bo.author);
        reader.setInfoListener(new Processor.InfoListener() {
            @Override
            public void onProcessorReady() {

            }

            @Override
            public void onProgress(long current, long total) {

            }

            @Override
            public void onProcessorQosStats(Processor.QosStats qos) {

            }

            @Override
            public void onProcessorError(int what, String msg) {
                // A decode failure reports an error, detaches the listener and stops the recorder
                // without calling genFile.
                listener.onBgmError();
                recorder.setOnVideoListener(null);
                recorder.stop();
            }

            @Override
            public void onProcessorDestroyed() {

            }
        });
        // Counts bytes passed to the recorder. Example: with audioLen 100 and 40-byte frames, the
        // third frame brings the total to 120, so all three frames reach the recorder before the
        // cut; the overshoot is at most one frame. After the cut, the end callback is removed so
        // its stop and genFile do not run a second time. reader.stop() goes to the pool, so this
        // frame callback returns without waiting for it.
        reader.addFrameListener(new Frame.Listener() {
            long totalBytes = 0;
            // Drops any frame that arrives after the cut, so no data is written after genFile.
            boolean limitReached = false;

            @Override
            public void onNewFrame(Frame frame) {
                if (limitReached) {
                    return;
                }
                new StringBuilder("  BgmPresenter   onNewFrame  frame.timeStamp():").append(frame.timeStamp())
                        .append("   frame.dataSize: ")
                        .append(frame.dataSize());
                recorder.onNewFrame(frame);

                // 确定获取的音频数据长度
                totalBytes += frame.dataSize();
                new StringBuilder(" :: onNewFrame() audioLen: ").append(audioLen)
                        .append("    total:")
                        .append(totalBytes);
                if (audioLen > 0 && totalBytes > audioLen) {
                    limitReached = true;
                    recorder.stop();
                    recorder.genFile();
                    reader.setReaderCall(null);
                    ensureExecutor();
                    executor.execute(new Runnable() {
                        @Override
                        public final void run() {
                            reader.stop();
                        }
                    });
                }
            }
        });

        // Called when the mp3 runs out before any limit. The final frame is forwarded, then the
        // recorder is stopped, the file is generated and the reader is stopped off this callback.
        reader.setReaderCall(new AudioFileReader.endCall() {
            @Override
            public void endReader(Frame frame) {
                new StringBuilder(" :: endReader() params: frame = [").append(frame).append("]");
                recorder.onNewFrame(frame);
                recorder.stop();
                recorder.genFile();
                reader.setReaderCall(null);
                ensureExecutor();
                executor.execute(new Runnable() {
                    @Override
                    public final void run() {
                        reader.stop();
                    }
                });
            }
        });

        // The recorder starts first, so frames that arrive as soon as the reader starts go to a
        // running recorder.
        recorder.start();
        reader.start();
        // 支持seek音频
        if (startTsUs > 0) {
            // The value passed is startTsUs × 1000, for example 2,000,000 becomes 2,000,000,000.
            // selectBgm passes -1, so it never seeks.
            reader.seek(startTsUs * 1000);
        }
    }

    /**
     * Created lazily by initSoundPool and nulled by release; stopAllSounds recreates it after a
     * release.
     */
    public SoundPool soundPool;

    /**
     * Creating the pool again is a no-op. It plays on the music stream on every version, with at
     * most two streams.
     */
    public final void initSoundPool() {
        if (soundPool != null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            SoundPool.Builder builder = new SoundPool.Builder();
            builder.setMaxStreams(2);
            AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
            attrBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
            builder.setAudioAttributes(attrBuilder.build());
            soundPool = builder.build();
        } else {
            soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
        }

        // Every sample that finishes loading plays at once, at full volume on both sides, without
        // looping, at rate 1; the load status is not checked. Only a nonzero stream id is tracked,
        // so a failed play leaves its sample loaded but untracked.
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool pool, int soundId, int status) {
                int streamId = BgmPresenter.this.soundPool.play(soundId, 1, 1, 0, 0, 1);
                if (streamId != 0) {
                    Sound sound = new Sound();
                    sound.soundId = soundId;
                    sound.streamId = streamId;
                    sounds.add(sound);
                }
            }
        });
    }

    /**
     * Walks the list backwards so remove(i) never shifts an entry that has not been visited yet.
     * Each entry is stopped and then unloaded, leaving the list empty.
     */
    public final void stopAllSounds() {
        initSoundPool();
        if (soundPool == null) {
            return;
        }

        for (int i = sounds.size() - 1; i >= 0; i--) {
            Sound sound = sounds.get(i);
            soundPool.stop(sound.streamId);
            soundPool.unload(sound.soundId);
            sounds.remove(i);
        }
    }

    /**
     * Streams a wav from a start position through SoundTouch into audioTrack, looping at the end
     * of the file until running is cleared. It then stops and releases the track and closes the
     * reader. It takes ownership of the reader passed in.
     */
    public final class RecordPlayThread implements Runnable {
        /**
         * Cleared from another thread to end playback; it is checked once per buffer.
         */
        public AtomicBoolean running = new AtomicBoolean(true);
        private AtomicLong startPosUs = new AtomicLong();
        private AtomicInteger bufferFactor = new AtomicInteger();
        private WavFileReader reader = null;
        private SoundTouch soundTouch;
        private Float playSpeed;

        /**
         * Each recording rate maps to its opposite, for example HALF_SPEED plays at DOUBLE_SPEED
         * tempo. The comparisons are exact, and any speed that matches none of the four plays at
         * NORMAL_SPEED.
         */
        public RecordPlayThread(final long startPosUs, int bufferFactor, float speed,
                final WavFileReader wavFileReader) {
            this.startPosUs.addAndGet(startPosUs);
            this.bufferFactor.addAndGet(bufferFactor);
            this.reader = wavFileReader;
            // 声音播放跟视频播放播放速率是相反的。
            if (speed == SectionConfig.RecRate.LOW_SPEED.speed) {
                playSpeed = SectionConfig.RecRate.THREE_SPEED.speed;
            } else if (speed == SectionConfig.RecRate.HALF_SPEED.speed) {
                playSpeed = SectionConfig.RecRate.DOUBLE_SPEED.speed;
            } else if (speed == SectionConfig.RecRate.DOUBLE_SPEED.speed) {
                playSpeed = SectionConfig.RecRate.HALF_SPEED.speed;
            } else if (speed == SectionConfig.RecRate.THREE_SPEED.speed) {
                playSpeed = SectionConfig.RecRate.LOW_SPEED.speed;
            } else {
                playSpeed = SectionConfig.RecRate.NORMAL_SPEED.speed;
            }
            new StringBuilder("RecordPlayThread====speed").append(speed)
                    .append("-------")
                    .append(playSpeed);
        }

        @Override
        public final void run() {
            // Only sample rate and channel count are set, so createAudioTrack falls back to 16-bit
            // PCM.
            MediaFormat format = new MediaFormat();
            format.setInteger(MediaFormat.KEY_SAMPLE_RATE,
                    reader.getWavFileHeader().mSampleRate);
            format.setInteger(MediaFormat.KEY_CHANNEL_COUNT,
                    reader.getWavFileHeader().mNumChannel);
            // Header seconds × 1,000,000: 12.5 s gives 12,500,000.
            long durationUs =
                    (long) (reader.getWavFileHeader().getDuration() * 1000.0F * 1000);

            // An existing track is reused. If createAudioTrack rejects the format, audioTrack
            // stays null and the loop keeps reading but writes nothing.
            if (audioTrack == null) {
                createAudioTrack(format);
            }

            if (soundTouch == null) {
                soundTouch = SoundTouch.createInstance();
            }

            // Without a SoundTouch instance, it returns before reading anything.
            if (soundTouch == null) {
                return;
            }

            soundTouch.setSpeech(true);
            // 1024 bytes per unit of bufferFactor, so a factor of 4 reads 4096 bytes per pass.
            int bufferSize = 1024 * bufferFactor.get();
            byte[] buffer = new byte[bufferSize];
            int result;
            int length = bufferFactor.get();
            try {
                // If startPosUs / 1000 is at or past durationUs, it is wrapped with modulo so the
                // start falls back inside the file.
                if ((startPosUs.get() / 1000) >= durationUs) {
                    reader.seekToPos((startPosUs.get() / 1000) % durationUs);
                } else {
                    reader.seekToPos(startPosUs.get() / 1000);
                }
                new StringBuilder("seekToPos====").append(startPosUs.get() / 1000);
                while (running.get()) {
                    new StringBuilder("now=====")
                            .append(this.reader.getPosByFrameTime(Integer.MAX_VALUE));
                    try {
                        boolean flush = false;

                        // Tempo is applied on every pass. Processed audio is written only while
                        // the track is playing, so anything read during a pause is discarded.
                        soundTouch.setTempo(playSpeed);
                        result = reader.readData(buffer, 0, bufferSize);
                        if (result > 0) {
                            byte[] outBuffer = soundTouch.processData(buffer, result, flush);

                            if (audioTrack != null && audioTrack
                                    .getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                                audioTrack.write(outBuffer, 0, outBuffer.length);
                            }
                        }

                        // loop back to the start once the file is exhausted
                        if (result == -1) {
                            // At end of file it rewinds only while playing; otherwise the position
                            // stays at the end and later reads keep returning -1.
                            if (audioTrack != null && audioTrack
                                    .getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                                reader.seekToPos(0);
                            }
                        }
                    } catch (IllegalStateException e) {
                        // Caught per pass, so a track state error skips one buffer without ending
                        // the loop.
                        e.printStackTrace();
                    }
                }
            } catch (IOException e) {
                // A seek or read IOException ends playback, and the finally block still cleans up.
                e.printStackTrace();
            } finally {
                // Nulling the shared field lets the next run build a new track, since run creates
                // one only when the field is null.
                if (audioTrack != null) {
                    try {
                        audioTrack.stop();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                    audioTrack.release();
                    audioTrack = null;
                }
                if (reader != null) {
                    try {
                        reader.closeFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Returns -1 for an unsupported encoding or channel layout, 0 if building or starting the
     * AudioTrack throws, and otherwise the minimum buffer size, with audioTrack already playing.
     * Example: 44100 Hz, 2 channels, no mask or encoding keys gives 16-bit stereo.
     */
    public final int createAudioTrack(MediaFormat format) {
        int sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        int pcmEncoding = MediaFormatHelper
                .getInteger(format, MediaFormat.KEY_PCM_ENCODING, AudioFormat.ENCODING_PCM_16BIT);
        int channels = MediaFormatHelper.getInteger(format, MediaFormat.KEY_CHANNEL_COUNT);
        int channelMask = MediaFormatHelper.getInteger(format, MediaFormat.KEY_CHANNEL_MASK, 0);
        // A mask of 0 or CHANNEL_OUT_DEFAULT counts as no mask. With a real mask, a missing
        // channel count is taken from its bit count, and a count that disagrees is rejected: a
        // 2-bit mask with 6 channels returns -1.
        int channelSize = Integer.bitCount(channelMask);

        boolean useMask =
                !(channelMask == 0 || channelMask == AudioFormat.CHANNEL_OUT_DEFAULT);

        if (pcmEncoding != AudioFormat.ENCODING_PCM_16BIT
                && pcmEncoding != AudioFormat.ENCODING_PCM_8BIT
                && pcmEncoding != AudioFormat.ENCODING_PCM_FLOAT) {
            return -1;
        }
        if (channels <= 0) {
            if (!useMask) {
                return -1;
            } else {
                channels = channelSize;
            }
        }

        if (channels > 8) {
            return -1;
        }

        if (useMask && channels != channelSize) {
            new StringBuilder("createInstance: channels not sure. ").append(channels)
                    .append(" or ")
                    .append(channelSize);
            return -1;
        }

        int channelConfig;
        // 3 channels are played as quad, 5 as quad plus front centre, and 7 as 5.1 plus back
        // centre.
        if (channels == 2) {
            channelConfig = AudioFormat.CHANNEL_OUT_STEREO;
        } else if (channels == 3 || channels == 4) {
            channelConfig = AudioFormat.CHANNEL_OUT_QUAD;
        } else if (channels == 5) {
            channelConfig = AudioFormat.CHANNEL_OUT_QUAD | AudioFormat.CHANNEL_OUT_FRONT_CENTER;
        } else if (channels == 6) {
            channelConfig = AudioFormat.CHANNEL_OUT_5POINT1;
        } else if (channels == 7) {
            channelConfig =
                    AudioFormat.CHANNEL_OUT_5POINT1 | AudioFormat.CHANNEL_OUT_BACK_CENTER;
        } else {
            // mono for every other channel count
            channelConfig = AudioFormat.CHANNEL_OUT_MONO;
        }
        int minBufferSize;
        try {
            // The buffer is the platform minimum for this rate, layout and encoding. play() is
            // called at once, so run's PLAYSTATE_PLAYING checks pass from the first buffer.
            minBufferSize =
                    AudioTrack.getMinBufferSize(sampleRate, channelConfig, pcmEncoding);
            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                    sampleRate, channelConfig,
                    pcmEncoding, minBufferSize, AudioTrack.MODE_STREAM);
            audioTrack.play();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        return minBufferSize;
    }

    /**
     * Runs the command on the shared pool, creating the pool first if needed.
     */
    public final void execute(Runnable command) {
        ensureExecutor();

        executor.execute(command);
    }

    /**
     * Builds the cached pool on first need, with threads named by the factory under
     * "ShortVideo.Bgm"; after that it returns immediately.
     */
    private synchronized void ensureExecutor() {
        if (executor != null) {
            return;
        }

        executor = Executors.newCachedThreadPool(new NamedThreadFactory("ShortVideo.Bgm"));
    }
}
