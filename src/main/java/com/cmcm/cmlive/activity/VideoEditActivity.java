/*
 * Hosts the short-video editing screen: a SurfaceView preview, sticker and text overlays, and
 * swappable edit panels, and it hands the finished edit to ShortVideoGenerateManager. Edit
 * settings live in one MediaEditHelper that the presenters, the Mp4InputProcessor, the
 * VideoEditHandler and the generation task all read or write. The preview pipeline is built in
 * surfaceChanged: the Mp4InputProcessor decodes into a GLRenderer, which draws into a
 * SurfaceWrapper. It is torn down in surfaceDestroyed, so mp4Processor is null until the first
 * surface is ready, and most callers check for that. playerPaused and playerPauseState carry the
 * user's pause choice across surface recreation and the start/stop lifecycle. Panels are
 * EditBaseFra instances put into one container by showFragment and removed by onFirstLoad.
 */
package com.cmcm.cmlive.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cm.common.util.NetworkUtil;
import com.cm.common.util.StringUtil;
import com.cm.common.util.ToastUtils;
import com.cm.imageloader.AsyncCircleImageView;
import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cm.kinfoc.base.SensorsTracerUtils;
import com.cmcm.BloodEyeApplication;
import com.cmcm.cmlive.activity.fragment.ChartletFragment;
import com.cmcm.cmlive.activity.fragment.EditBaseFra;
import com.cmcm.cmlive.activity.fragment.PublishShortVideoFragment;
import com.cmcm.cmlive.activity.fragment.SongLocalMusicFra;
import com.cmcm.cmlive.activity.fragment.SongSearchFra;
import com.cmcm.cmlive.activity.fragment.SongSelectFra;
import com.cmcm.cmlive.activity.fragment.SoundEditFra;
import com.cmcm.cmlive.activity.fragment.SpecialEffectsFra;
import com.cmcm.cmlive.activity.fragment.TextCharletFragment;
import com.cmcm.cmlive.activity.fragment.VoiceChangeFra;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.live.utils.cloudconfig.RemoteConfig;
import com.cmcm.shortvideo.ShortVideoGenerateManager;
import com.cmcm.shortvideo.presenter.BgmPresenter;
import com.cmcm.shortvideo.presenter.ChartletPresenter;
import com.cmcm.shortvideo.presenter.VoicePresenter;
import com.cmcm.shortvideo.presenter.bo.BgmBO;
import com.cmcm.shortvideo.view.FullScreenLayout;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.cmcm.view.PressAlphaImageView;
import com.cmcm.view.VideoEditHandler;
import com.ralviria.recordlib.service.model.base.Processor;
import com.ralviria.recordlib.service.core.KsyRecordClientConfig;
import com.ralviria.recordlib.service.model.base.WrapBitmap;
import com.ralviria.recordlib.service.model.base.WrapText;
import com.ralviria.recordlib.service.model.processor.AVSplicer;
import com.ralviria.recordlib.service.model.processor.GLRenderer;
import com.ralviria.recordlib.service.model.processor.GenerateScreenShots;
import com.ralviria.recordlib.service.model.processor.Mp4InputProcessor;
import com.ralviria.recordlib.service.model.processor.SurfaceWrapper;
import com.ralviria.recordlib.service.model.wav.WavFileHeader;
import com.ralviria.recordlib.service.model.wav.WavFileReader;
import com.ralviria.recordlib.service.util.BaseMediaHelper;
import com.ralviria.recordlib.service.util.MediaEditHelper;
import com.ralviria.recordlib.service.util.MediaInfoParser;
import com.ralviria.recordlib.service.util.MediaRecHelper;
import com.torrovex.tasksystem.TaskBaseActivity;
import com.live.royal.R;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import java.io.IOException;
import java.util.ArrayList;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Implements the surface callbacks that drive the preview pipeline, the shared click handler for
 * every toolbar button, and the text and chartlet callbacks that add overlays to the preview.
 */
public class VideoEditActivity extends TaskBaseActivity implements SurfaceHolder.Callback, View.OnClickListener, TextCharletFragment.OnTextUpdateListener, ChartletPresenter.ChartletActivityCallback {
    public String label;
    public MediaEditHelper mediaEditHelper;
    public ChartletPresenter chartletPresenter;
    public BgmPresenter bgmPresenter;
    public VoicePresenter voicePresenter;
    /**
     * Read from the launching intent in loadPageFrom; onCreate dereferences it right away, so the
     * activity must be started with it present.
     */
    BaseMediaHelper.EditVideoInfo editVideoInfo;
    public Mp4InputProcessor mp4Processor;
    public VideoEditHandler videoEditHandler;
    private SurfaceView surfacePreview;
    public SongSelectFra.MusicInfo musicInfo;
    /**
     * Defaults only; onCreate overwrites them from editVideoInfo and then again from the parsed
     * video track when one exists.
     */
    int videoWidth = 360;
    int videoHeight = 640;
    int videoRotation = 0;
    public View previewView;
    /**
     * The panel currently shown in layout_func_container; null when no panel is open, which
     * onBackPressed and onFirstLoad use to decide what to do.
     */
    public EditBaseFra currentFragment;
    private GLRenderer glRenderer;
    private SurfaceWrapper surfaceWrapper = new SurfaceWrapper();
    private TextCharletFragment textCharletFragment;
    private ImageView backButton;
    private ImageView publishButton;
    private PressAlphaImageView soundButton;
    private PressAlphaImageView effectButton;
    private PressAlphaImageView musicButton;
    private PressAlphaImageView textButton;
    private PressAlphaImageView imageButton;
    private ViewGroup songButtonLayout;
    private ViewGroup allContainer;
    private ViewGroup funcContainer;
    ImageView deleteButton;
    ViewGroup editFunctionLayout;
    /**
     * Bounds of the delete button minus its padding, filled in once the surface exists.
     */
    Rect deleteRect;
    private SoundEditFra soundEditFragment;
    private SpecialEffectsFra specialEffectsFragment;
    private VoiceChangeFra voiceChangeFragment;
    private ChartletFragment chartletFragment;
    PublishShortVideoFragment publishFragment;
    public SongSelectFra songSelectFragment;
    public SongLocalMusicFra songLocalMusicFragment;
    public SongSearchFra songSearchFragment;
    /**
     * Screen rectangle of the preview for landscape or square videos, computed in onCreate and
     * handed to mediaEditHelper when the window gains focus.
     */
    private int previewLeft;
    private int previewTop;
    private int previewRight;
    private int previewBottom;

    /**
     * Sticker list kept across stop and restart; surfaceChanged installs it into the
     * VideoEditHandler when it is non-null.
     */
    private ArrayList<WrapBitmap> charletBitmaps;

    private ImageView playButton;

    private View fragmentBackground;
    private String shortVideoTag;
    private String shortListTag;

    /**
     * Launch source from the param_from extra; it is forwarded to the publish panel as its "from"
     * argument.
     */
    public int fromSource = 0;
    
    /**
     * Chooses what happens after publish: 1 opens the publish panel, 2, 5 and 6 show a loading
     * state and wait for the file, and other values only post the task. It is also reported as
     * source 1 or 2.
     */
    public int editType = 1;
    /**
     * Registered with the generate manager at most once per activity, because both publish
     * branches check for null first; onDestroy unregisters it.
     */
    private ShortVideoGenerateManager.OnGenFileListener generateListener;
    private boolean musicFlag;
    private GenerateScreenShots screenShotGenerator;

    /**
     * Does nothing for a null activity. musicInfo must be non-null, since its hasBgm flag is reset
     * before it is parcelled. The two tags are only added when non-null, so the receiver reads
     * null for absent ones.
     */
    public static void start(BaseActivity activity, int from, int type,
                             BaseMediaHelper.EditVideoInfo editVideoInfo, String shortVideoTag,
                             SongSelectFra.MusicInfo musicInfo, String shortListTag) {
        if (activity == null) {
            return;
        }

        Intent intent = new Intent(activity, VideoEditActivity.class);
        intent.putExtra("param_from", from);
        intent.putExtra("param_type", type);
        intent.putExtra("param_edit_video_info", editVideoInfo);
        musicInfo.hasBgm = false;
        intent.putExtra("param_music_info", musicInfo);
        if (shortVideoTag != null) {
            intent.putExtra("shortVideoTag", shortVideoTag);
        }

        if (shortListTag != null) {
            intent.putExtra("shortListTag", shortListTag);
        }
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the sticker list and pause flag. The restored editType is replaced by
        // loadPageFrom whenever the activity has an intent.
        if (savedInstanceState != null) {
            charletBitmaps = (ArrayList<WrapBitmap>) savedInstanceState.getSerializable("charlet");
            playerPaused = savedInstanceState.getBoolean("isPause");
            editType = savedInstanceState.getInt("param_type");
        }
        new StringBuilder("onCreate mPlayerIsPause ").append(playerPaused);
        setContentView(R.layout.activity_video_edit);
        // Must run before the next line, because editVideoInfo is only populated from the intent
        // here.
        loadPageFrom();
        videoWidth = editVideoInfo.width;
        videoHeight = editVideoInfo.height;

        surfacePreview = (SurfaceView) findViewById(R.id.surface_preview);
        fullScreenLayout = (FullScreenLayout)findViewById(R.id.layout_fullscreen);

        // Parse errors are only printed; hasVideo then decides whether the parsed size and
        // rotation replace the metadata values.
        MediaInfoParser mediaParser = new MediaInfoParser();
        try {
            mediaParser.initDataSource(editVideoInfo.mVideoPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mediaParser.hasVideo()) {
            int[] format = mediaParser.getVideoSize(mediaParser.getVideoFormat());
            videoWidth = format[0];
            videoHeight = format[1];
            videoRotation = mediaParser.getVideoRotation();
        }
        // Example: a 1280x720 video on a 1080-pixel-wide screen gives a surface height of
        // 720/1280*1080 = 607.5, truncated to 607.
        if (videoWidth >= videoHeight) {
            // 宽不小于高：按屏幕宽度等比缩放，并在竖直方向居中
            int surfaceViewHeight = (int) ((float) videoHeight / videoWidth * DimenUtils.getScreenWidth());
            ViewGroup.LayoutParams params = surfacePreview.getLayoutParams();
            params.height = surfaceViewHeight;
            surfacePreview.setLayoutParams(params);

            previewLeft = 0;
            // The top edge is half of what DimenUtils.getNavigationBarHeight returns minus half
            // the surface height, and the bottom edge follows from the height. These values are
            // stored for onWindowFocusChanged.
            previewTop = DimenUtils.getNavigationBarHeight() / 2 - surfaceViewHeight / 2;
            previewRight = DimenUtils.getScreenWidth();
            previewBottom = previewTop + surfaceViewHeight;
            {
                int l = previewLeft;
                int t = previewTop;
                int r = previewRight;
                int b = previewBottom;

                // Fixes the full-screen layout's bounds and lays out its first child at once;
                // needLayout is cleared so the layout keeps these bounds.
                FullScreenLayout fullScreenLayout = this.fullScreenLayout;
                fullScreenLayout.left = l;
                fullScreenLayout.top = t;
                fullScreenLayout.right = r;
                fullScreenLayout.bottom = b;
                fullScreenLayout.needLayout = false;
                fullScreenLayout.getChildAt(0).layout(fullScreenLayout.left, fullScreenLayout.top, fullScreenLayout.right, fullScreenLayout.bottom);
                fullScreenLayout.invalidate();
            }
        } else {
            // 竖向视频：铺满并居中显示
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
            surfacePreview.setLayoutParams(params);
        }

        // The activity becomes the surface callback, so the player is only built once the surface
        // reports its size.
        surfacePreview.getHolder().addCallback(this);

        previewView = findViewById(R.id.v_preview);

        fragmentBackground = findViewById(R.id.v_fragment_bg);

        deleteButton = findViewById(R.id.btn_del);
        playButton = findViewById(R.id.img_play);
        // Hidden at start; a tap on it still reaches onReplay through onClick if it is shown
        // later.
        playButton.setVisibility(View.GONE);
        allContainer = findViewById(R.id.layout_all_container);
        allContainer.setOnClickListener(this);
        editFunctionLayout = findViewById(R.id.layout_edit_function);
        funcContainer = findViewById(R.id.layout_func_container);
        backButton = findViewById(R.id.img_back);
        backButton.setOnClickListener(this);
        publishButton = findViewById(R.id.img_publish);
        publishButton.setOnClickListener(this);
        soundButton = findViewById(R.id.btn_sound);
        soundButton.setOnClickListener(this);
        effectButton = findViewById(R.id.btn_effect);
        effectButton.setOnClickListener(this);
        musicButton = findViewById(R.id.btn_music);
        musicButton.setOnClickListener(this);
        textButton = findViewById(R.id.btn_text);
        textButton.setOnClickListener(this);
        imageButton = findViewById(R.id.btn_image);
        imageButton.setOnClickListener(this);
        songButtonLayout = findViewById(R.id.btn_song);
        songButtonLayout.setOnClickListener(this);

        musicCoverView = findViewById(R.id.music_record_iv);
        musicCircle = (ImageView) findViewById(R.id.music_circle);
        musicTitleView = findViewById(R.id.music_record_tv);

        // When only the original sound is kept, the voice-change button is greyed out and made
        // unclickable.
        if (musicInfo != null && musicInfo.originalOnly) {
            soundButton.setImageResource(R.drawable.live_shootvideo_recording_voicechange_no_ico);
            soundButton.setClickable(false);
        } else {
            soundButton.setImageResource(R.drawable.live_shootvideo_edit_voicechange_ico);
            soundButton.setClickable(true);
        }

        // With originalOnly, an empty name shows the "no music" text followed by the account
        // nickname, while a null name leaves the title as laid out. The cover spins and the ring
        // is shown; otherwise the no-music state is shown.
        if (musicInfo != null && musicInfo.originalOnly) {
            if (musicInfo.name != null) {
                if (musicInfo.name.isEmpty()) {
                    musicTitleView.setText(getResources().getText(R.string.short_video_edit_no_music) + "-"
                            + AccountManager.getInstance().getCurrentAccount().nickname);
                } else {
                    musicTitleView.setText(musicInfo.name);
                }
            }
            musicCoverView.loadImage(musicInfo.coverUrl, R.drawable.live_shootvideo_recording_music_cover_default);
            musicCircle.setVisibility(View.VISIBLE);
            startRotation(musicCoverView);
        } else {
            showNoMusicState();
        }

        // One helper instance is shared: both presenters receive it here, and surfaceChanged and
        // the publish path use the same object.
        mediaEditHelper = new MediaEditHelper(BloodEyeApplication.getInstance());
        mediaEditHelper.setEditVideoInfo(editVideoInfo);
        mediaEditHelper.setOriginalVolume(1.0f);
        bgmPresenter = new BgmPresenter(this, mediaEditHelper);
        voicePresenter = new VoicePresenter(this, mediaEditHelper);
        chartletPresenter = new ChartletPresenter();
        // Lets the chartlet presenter report loading states and loaded images back to this
        // activity.
        chartletPresenter.activityCallback = this;

        screenShotGenerator = new GenerateScreenShots(mediaEditHelper);
        // The player resumes when generation ends, whether or not the thumbnails were produced; mp4Processor may still be null if the surface is not
        // ready yet.
        screenShotGenerator.generateScreenShotsPicture(this, -1.0f, 1, mediaEditHelper.getVideoPath(), 80, 80, mediaEditHelper.getSoundScreenShotList(), new GenerateScreenShots.GenerateScreenShotsProgressCallback() {
            @Override
            public void generateShortCutOver(boolean result) {
                if (mp4Processor != null) {
                    resumePlayback();
                }
            }

            @Override
            public void onProgress(long currentPos, long totalPos) {
            }

            @Override
            public void onOneShortCutGen(String fileName) {
            }
        }, 12);

        // Reports the screen being opened as edit action 7.
        reportEdit(7);
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Repeats the restore from onCreate; the sticker list read here is applied in the next
        // surfaceChanged.
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            charletBitmaps = (ArrayList<WrapBitmap>) savedInstanceState.getSerializable("charlet");
            playerPaused = savedInstanceState.getBoolean("isPause");
            editType = savedInstanceState.getInt("param_type");
        }
        new StringBuilder("onRestoreInstanceState mPlayerIsPause ").append(playerPaused);
    }

    @Override
    public void onResume() {
        super.onResume();
        new StringBuilder("onResume mPlayerIsPause ").append(playerPaused);
    }

    @Override
    protected final boolean loadPageFrom() {
        final Intent intent = getIntent();
        if (intent != null) {
            fromSource = intent.getIntExtra("param_from", 0);
            editType = intent.getIntExtra("param_type", 1);
            editVideoInfo = intent.getParcelableExtra("param_edit_video_info");
            musicInfo = intent.getParcelableExtra("param_music_info");
            shortVideoTag = intent.getStringExtra("shortVideoTag");
            shortListTag = intent.getStringExtra("shortListTag");
        }
        return super.loadPageFrom();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(hasFocus) {
            if (videoWidth >= videoHeight) {
                if (mediaEditHelper != null) {
                    mediaEditHelper.setPreVideoRect(new Rect(previewLeft, previewTop, previewRight, previewBottom));
                }
            } else {
                Rect viewRect = new Rect();
                if (surfacePreview != null) {
                    surfacePreview.getLocalVisibleRect(viewRect);
                }
                if (mediaEditHelper != null) {
                    mediaEditHelper.setPreVideoRect(viewRect);
                }
            }
        }
    }

    /**
     * Prepares a background-music track and applies it. The work runs through
     * bgmPresenter.execute, reads the WAV at bgm.coverUrl, stretches or trims it to the video's
     * duration into a temporary file, and switches playback to that file.
     */
    public final void applyBgm(final BgmBO bgm) {
        bgmPresenter.execute(new Runnable() {
            @Override
            public final void run() {
                // Returns quietly when the player is not built yet or the track has no path; the
                // loading state is left as is here.
                if (mp4Processor == null || bgm == null || StringUtil.isEmpty(bgm.coverUrl)) return;
                long duration = 0;
                final WavFileReader wavFileReader = new WavFileReader();
                try {
                    wavFileReader.openFile(bgm.coverUrl);
                    WavFileHeader wavFileHeader = wavFileReader.getWavFileHeader();
                    // The WAV data sub-chunk size in bytes is used only as a non-zero check,
                    // meaning the file has audio data; a missing header or a read error leaves it
                    // at 0.
                    duration = (wavFileHeader != null ? wavFileHeader.mSubChunk2Size : 0);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        wavFileReader.closeFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (duration == 0) {
                    // The toast and hideLoading run on the main thread through mainHandler, since
                    // this runnable is handed to the presenter.
                    mainHandler.post(new Runnable() {
                        @Override
                        public final void run() {
                            ToastUtils.show(VideoEditActivity.this, getString(R.string.short_video_tailor_fail), Toast.LENGTH_SHORT);
                            hideLoading();
                        }
                    });
                    return;
                }
                // The splicer's recorder settings come from remote configuration for short-video
                // recording, with mode 2 and the media codec enabled.
                KsyRecordClientConfig.Builder configBuilder = new KsyRecordClientConfig.Builder();
                configBuilder.setMode(2);
                configBuilder.setVideoProfile(MediaRecHelper.getQuality(RemoteConfig.getShortRecLevel()));
                configBuilder.setVideoWidth(MediaRecHelper.getVidWidthConfig(RemoteConfig.getShortRecLevel()));
                configBuilder.setVideoHeigh(MediaRecHelper.getVidHeightConfig(RemoteConfig.getShortRecLevel()));
                configBuilder.setVideoBitRate(RemoteConfig.getShortRecVbr());
                configBuilder.setVideoFrameRate(RemoteConfig.getShortRecVfr());
                configBuilder.setVideoKeyframeInterval(RemoteConfig.getShortRecVki());
                configBuilder.setAudioBitRate(RemoteConfig.getShortRecAbr());
                configBuilder.setMediaCodecEnabled(true);
                configBuilder.setRotateByCodec(false);
                final MediaRecHelper mediaRecHelper = new MediaRecHelper(BloodEyeApplication.getInstance());
                mediaRecHelper.setRecordConfig(configBuilder.build());
                final String audio = mediaEditHelper.genAudioPath("bgm", mediaEditHelper.genFileName() + "_bgm_tmp", true);
                final AVSplicer splicer = new AVSplicer(BloodEyeApplication.getInstance(), 0, mediaRecHelper);
                // The parsed video duration is scaled by 1000 before being passed, so the
                // generated WAV length matches the video.
                splicer.genWavByVidDuration(mp4Processor.getMediaInfoParser().getDurations() * 1000L, bgm.coverUrl, audio);
                // From here on the track refers to the generated file, not the original one.
                bgm.coverUrl = audio;
                // Without a BGM path in editVideoInfo, the track is added as a new section and
                // playback restarts from 0 to the end. Otherwise the running player swaps its
                // audio to the new file.
                if (TextUtils.isEmpty(editVideoInfo.mBgmLocalPath)) {
                    bgmPresenter.addBgmSection(bgm);
                    mp4Processor.seek(0, Integer.MAX_VALUE, true);
                } else {
                    mp4Processor.openNewAudio(audio);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        try {
            JoinPoint joinPoint = Factory.makeJP(onClickJoinPoint, this, this, view);
            try {
                switch (view.getId()) {
                    case R.id.img_back:
                        onBackPressed();
                        reportEdit(2);
                        reportAction(314);
                        break;
                    case R.id.img_play:
                        onReplay();
                        break;
                    case R.id.img_publish:
                        // Publishing only starts once the player exists.
                        if (mp4Processor != null) {
                            if (mediaEditHelper != null && mediaEditHelper.getChartletBitmap() != null
                                    && mediaEditHelper.getChartletBitmap().size() > 0) {
                                WrapBitmap wrapBitmap;
                                Bitmap bitmap;
                                Matrix matrix;
                                Bitmap newBitmap;

                                new StringBuilder("   size:").append(mediaEditHelper.getChartletBitmap().size());
                                // Bakes each sticker's last rotation into a new bitmap and keeps
                                // its centre. Example: a 100x50 sticker rotated 90 degrees becomes
                                // 50x100, so left moves by -(50-100)/2 = +25 and top by
                                // -(100-50)/2 = -25.
                                for (int i = 0; i < mediaEditHelper.getChartletBitmap().size(); i++) {
                                    wrapBitmap = mediaEditHelper.getChartletBitmap().get(i);
                                    if (wrapBitmap.getLastRotate() != 0f && wrapBitmap.getBitmap() != null) {
                                        // 把旋转角度直接画进新的bitmap，并保持原中心位置
                                        wrapBitmap.setOldLoc(wrapBitmap.getLoc());

                                        bitmap = wrapBitmap.getBitmap();
                                        matrix = new Matrix();
                                        matrix.postRotate(wrapBitmap.getLastRotate());
                                        newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                                        // createBitmap can return the source itself; in that case
                                        // the location and bitmap are left unchanged.
                                        if (newBitmap != wrapBitmap.getBitmap()) {
                                            int newLeft = wrapBitmap.getLoc().left - (newBitmap.getWidth() - wrapBitmap.getBitmap().getWidth()) / 2;
                                            int newRight = newLeft + newBitmap.getWidth();
                                            int newTop = wrapBitmap.getLoc().top - (newBitmap.getHeight() - wrapBitmap.getBitmap().getHeight()) / 2;
                                            int newBottom = newTop + newBitmap.getHeight();
                                            wrapBitmap.getLoc().set(newLeft, newTop, newRight, newBottom);

                                            wrapBitmap.setBitmap(newBitmap);
                                            new StringBuilder("  onPublish  CreateNewBitmap    lastRotate:").append(wrapBitmap.getLastRotate());
                                        }
                                    }
                                }
                            }

                            // Closes any open panel first, which also resumes playback; the pause
                            // below then stops it again.
                            onFirstLoad();
                            // Sets mediaEditHelper up for cover generation: start at 0, cut time
                            // 0.3, the full parsed duration, and a request for a cover.
                            mediaEditHelper.setSeekTime(0);
                            mediaEditHelper.setCutTime(0.3f);
                            mediaEditHelper.setDurationMs(mp4Processor.getMediaInfoParser().getDurations());
                            mediaEditHelper.setNeedCreateCover(true);

                            screenShotGenerator.deleteDir(3);
                            // The cover animation path list is reset to empty before the new task
                            // is made.
                            mediaEditHelper.setCoverAnimationPaths(new ArrayList<String>());

                            // Pause state 1 makes surfaceChanged pause immediately if the surface
                            // is recreated while publishing.
                            mp4Processor.pause();
                            playerPaused = true;
                            playerPauseState = 1;

                            // The current video path is parsed again, so the task uses its real
                            // size and rotation. On failure the click ends here, and 315 is
                            // reported once on this path instead of at the end.
                            MediaInfoParser mediaParser = new MediaInfoParser();
                            try {
                                mediaParser.initDataSource(mediaEditHelper.getVideoPath());
                            } catch (Exception e) {
                                ToastUtils.showResId(this, R.string.gen_file_error, Toast.LENGTH_SHORT);
                                e.printStackTrace();
                                reportAction(315);
                                break;
                            }
                            if (mediaParser.hasVideo()) {
                                int[] format = mediaParser.getVideoSize(mediaParser.getVideoFormat());
                                int videoWidth = format[0];
                                int videoHeight = format[1];
                                int videoRotation = mediaParser.getVideoRotation();
                                // These local size and rotation values shadow the fields and
                                // describe the file actually being generated.
                                generateTask = ShortVideoGenerateManager.getInstance().createTask(getApplicationContext(), editType, videoWidth, videoHeight,
                                        videoRotation,
                                        mediaEditHelper.getVideoPath(), mediaEditHelper.getAudioPath(), mediaEditHelper);
                                if (generateTask == null) {
                                    ToastUtils.showResId(this, R.string.gen_file_error, Toast.LENGTH_SHORT);
                                } else {
                                    // The task id joins a per-activity counter and the task's
                                    // hash, for example "0_12345678"; the counter only advances
                                    // when a task is created.
                                    String id = String.valueOf(taskCounter++) + "_" + generateTask.hashCode();

                                    String.format("onPublishClicked: taskid = %s getVideoPath = %s", id, mediaEditHelper.getVideoPath());

                                    generateTask.id = id;
                                    ShortVideoGenerateManager.getInstance().postTask(generateTask);
                                    // Types 2, 5 and 6 wait behind a loading state for
                                    // GenFileFinishListener. Type 1 opens the publish panel at
                                    // once and relies on GenFileSuccessListener. Whichever
                                    // listener is registered first stays for the life of the
                                    // activity.
                                    if (editType == 2 || editType == 6 || editType == 5) {
                                        showLoading();
                                        if (generateListener == null) {
                                            generateListener = new GenFileFinishListener(this);
                                            ShortVideoGenerateManager.getInstance().addOnGenFileListener(generateListener);
                                        }
                                    } else if (editType == 1) {
                                        if (publishFragment == null) {
                                            publishFragment = PublishShortVideoFragment.newInstance();
                                        }
                                        if (generateListener == null) {
                                            generateListener = new GenFileSuccessListener(this);
                                            ShortVideoGenerateManager.getInstance().addOnGenFileListener(generateListener);
                                        }
                                        reportEdit(1);
                                        // The task id, source and any tags are written into the
                                        // publish panel's arguments before it is shown.
                                        publishFragment.getArguments().putString("ID", id);
                                        publishFragment.getArguments().putInt("from", fromSource);
                                        if (shortVideoTag != null) {
                                            publishFragment.getArguments().putString("shortVideoTag", shortVideoTag);
                                        }

                                        if (shortListTag != null) {
                                            publishFragment.getArguments().putString("shortListTag", shortListTag);
                                        }
                                        currentFragment = publishFragment;
                                        showFragment(null);
                                    }
                                }
                            } else {
                                ToastUtils.showResId(this, R.string.gen_file_error, Toast.LENGTH_SHORT);
                            }
                        }
                        // Reported for every publish tap that does not end at the parse failure
                        // above.
                        reportAction(315);
                        break;
                    case R.id.layout_all_container:
                        // Tapping the dimmed area outside a panel closes the panel.
                        onFirstLoad();
                        break;
                    case R.id.btn_sound:
                        if (voiceChangeFragment == null) {
                            voiceChangeFragment = VoiceChangeFra.newInstance();
                        }
                        currentFragment = voiceChangeFragment;
                        reportEdit(3);
                        showFragment(null);
                        reportAction(319);
                        break;
                    case R.id.btn_effect:
                        reportEdit(8);
                        if (specialEffectsFragment == null) {
                            specialEffectsFragment = SpecialEffectsFra.newInstance();
                        }
                        currentFragment = specialEffectsFragment;
                        showFragment(null);
                        reportAction(320);
                        break;
                    case R.id.btn_image:
                        if (chartletFragment == null) {
                            chartletFragment = ChartletFragment.newInstance();
                        }
                        currentFragment = chartletFragment;
                        reportEdit(6);
                        showFragment(null);
                        reportAction(318);
                        break;
                    case R.id.btn_text:
                        showTextEditor(null);
                        reportAction(317);
                        break;
                    case R.id.btn_music:
                        if (soundEditFragment == null) {
                            soundEditFragment = SoundEditFra.newInstance();
                        }
                        currentFragment = soundEditFragment;
                        reportEdit(4);
                        showFragment(null);
                        break;
                    case R.id.btn_song:
                        // Song selection needs a network connection, otherwise a toast is shown.
                        // sourceType is set to 2 before the panel is created and again on every
                        // show.
                        if (NetworkUtil.isNetworkConnected(this)) {
                            if (songSelectFragment == null) {
                                musicInfo.sourceType = 2;
                                songSelectFragment = SongSelectFra.newInstance(musicInfo);
                            }
                            musicInfo.sourceType = 2;
                            songSelectFragment.setMusicInfo(musicInfo);
                            currentFragment = songSelectFragment;
                            reportEdit(9);
                            showFragment(new CallBack() {
                                @Override
                                public void configure(FragmentTransaction fragmentTransaction) {

                                }
                            });
                        } else {
                            ToastUtils.show(this, getString(R.string.no_net_error), Toast.LENGTH_SHORT);
                        }

                        reportAction(316);

                    default:
                        break;

                }
            } finally {
                ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(joinPoint);
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Builds and sends one edit-tracking event: the sticker index list, the edit type as source 1
     * or 2, the current play mode mapped to an effect code, the BGM id for actions 1 and 2, and
     * the music volume percentage.
     */
    private void reportEdit(int action) {
        String source = "0";
        String bgmId = "0";

        // Each sticker with a positive index adds ",N", then the leading comma is removed; with
        // no such sticker the result is an empty string.
        if(videoEditHandler != null && videoEditHandler.bitmaps != null && videoEditHandler.bitmaps.size() > 0) {
            // Example: stickers with indices 0, 3 and 5 give ",3,5", which becomes "3,5".
            source = "";

            for (WrapBitmap wrapBitmap : videoEditHandler.bitmaps) {
                if(wrapBitmap.getIndex() > 0) {
                    source += "," + wrapBitmap.getIndex();
                }
            }

            if(source.length() > 1) {
                source = source.substring(1, source.length());
            }
        }

        int seffect = 0;

        // Maps player play modes to reported codes: 1 to 0, 16 to 1, 2 to 3 and 8 to 2; any other
        // mode, or no player, reports 0.
        if(mp4Processor != null && mp4Processor.mPlayerController != null ) {
            switch (mp4Processor.mPlayerController.mVideoPlayMode) {
                case 1:
                    seffect = 0;
                    break;
                case 16:
                    seffect = 1;
                    break;
                case 2:
                    seffect = 3;
                    break;
                case 8:
                    seffect = 2;
                    break;
                default:
                    break;
            }
        }

        if(action == 1 || action == 2) {
            // Position -2 is reported as "local"; any other position is reported as its number.
            if(musicInfo.position == -2) {
                bgmId = "local";
            } else {
                bgmId = Integer.toString(musicInfo.position);
            }

        }

        int mper;
        // Original-only music reports 100; otherwise the BGM volume becomes a percentage, for
        // example 0.5 gives 50.
        if(musicInfo.originalOnly) {
            mper = 100;
        } else {
            mper = (int)(mediaEditHelper.getBgmVolume() * 100);
        }

        // The tracer's put and putString calls return tracers that the next fields are added to,
        // and report sends the result.
        BaseTracer tracer = new BaseTracerImpl("kewl_video_edit_new");
        tracer.put("action", action);
        BaseTracer kidTracer = tracer.putString("kid", source);
        kidTracer.put("source", editType != 1 ? 2 : 1);
        kidTracer.put("effect", seffect);
        BaseTracer bgmTracer = kidTracer.putString("bgm", bgmId);
        bgmTracer.put("mper", mper);
        bgmTracer.report();

    }

    @Override
    public void onBackPressed() {
        if (!isFinishing() && currentFragment != null) {
            if (currentFragment.suppressed) {
                currentFragment.onEditFinished2();
            } else {
                onFirstLoad();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Static join-point description that onClick passes to the click aspect, built once when the
     * class loads.
     */
    private static final JoinPoint.StaticPart onClickJoinPoint;

    static {
        Factory factory = new Factory("VideoEditActivity.java", VideoEditActivity.class);
        onClickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick",
                "com.cmcm.cmlive.activity.VideoEditActivity", "android.view.View", "view", "", "void"), 467);
    }

    public static void reportAction(int action) {
        // Sends the given action code through the account tracker with fixed category values and
        // empty strings.
        SensorsTracerUtils.trackAccountReport((short) action, (byte) 53, (byte) 11, "", (byte) 1, "");
    }

    public final void showAllContainer() {
        allContainer.setVisibility(View.VISIBLE);
    }

    public final void hideAllContainer() {
        allContainer.setVisibility(View.GONE);
    }

    /**
     * Toggles play and pause and returns the new paused flag. A pause from here records state 2,
     * which surfaceChanged turns into a delayed pause; it returns false when there is no player
     * and the flag was clear.
     */
    public final boolean onReplay() {
        if (mp4Processor != null) {
            if (mp4Processor.isPlaying()) {
                mp4Processor.pause();
                playerPaused = true;
                playerPauseState = 2;
            } else {
                mp4Processor.goOnPlay(true);
                playerPaused = false;
                playerPauseState = 0;
            }
        }
        return playerPaused;
    }

    /**
     * Restarts playback in the controller's current mode: reverse replays the whole range from 0,
     * effect mode replays from the effect start to 1000 past it with the stored mode and repeat
     * count, and otherwise play continues. mp4Processor must be non-null.
     */
    private void resumePlayback() {
        if (mp4Processor.mPlayerController.isReverse()) {
            mp4Processor.reversePlay(0, Integer.MAX_VALUE);
        } else if (mp4Processor.mPlayerController.isEffect()) {
            mp4Processor.effectsPlay(mp4Processor.mPlayerController.getEffectPlayStartTime(), mp4Processor.mPlayerController.getEffectPlayStartTime()
                    + 1000L, mp4Processor.mPlayerController.mVideoPlayMode, mp4Processor.mPlayerController.mRepeatCount);
        } else {
            mp4Processor.goOnPlay(true);
        }
    }

    /**
     * Creates the text panel once and makes this activity its update listener. The given WrapText,
     * possibly null, becomes the panel's "data" argument before the panel is shown.
     */
    void showTextEditor(WrapText data) {
        if (textCharletFragment == null) {
            textCharletFragment = TextCharletFragment.newInstance();
            textCharletFragment.textUpdateListener = this;
        }
        textCharletFragment.getArguments().putParcelable("data", data);
        currentFragment = textCharletFragment;
        reportEdit(5);
        showFragment(null);
    }

    public final void setCurrentFragment(EditBaseFra fragment) {
        currentFragment = fragment;
        showFragment(null);
    }
    /**
     * Shows currentFragment, which must be set, in the function container. An enabled panel fills
     * the screen and hides the overlay. Otherwise the panel wraps its content and the overlay
     * becomes clickable, so a tap outside closes it. The callback can adjust the transaction
     * before replace, and state loss is allowed so a commit after state saving does not throw.
     */
    public final void showFragment(CallBack callBack) {
        if (!isFinishing()) {
            ViewGroup.LayoutParams layoutParams = funcContainer.getLayoutParams();
            if (layoutParams != null) {
                if (currentFragment.enabled) {
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    hideAllContainer();
                } else {
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    allContainer.setClickable(true);
                }
                funcContainer.setLayoutParams(layoutParams);
            }
            try {
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                if (callBack != null) {
                    callBack.configure(fragmentTransaction);
                }
                fragmentTransaction.replace(R.id.layout_func_container, currentFragment).commitAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Requires publishFragment to exist; the flag is set on it and the panel is shown again.
     */
    public final void setPublishFlag(boolean newValue) {
        currentFragment = publishFragment;
        publishFragment.hasCover = newValue;
        showFragment(null);
    }

    /**
     * Requires publishFragment to exist; the account to follow is set and the panel is shown
     * again.
     */
    public final void setPublishAccount(AccountInfo account) {
        currentFragment = publishFragment;
        publishFragment.followAccount = account;
        showFragment(null);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        computeDeleteRect();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (glRenderer != null) {
            mediaEditHelper.setMediaPlayerController(mp4Processor.mPlayerController);
            mp4Processor.stop();
            glRenderer.stop();
            glRenderer = null;
        }
        surfaceWrapper.surfaceReady(holder.getSurface(), width, height);
        mp4Processor = new Mp4InputProcessor();
        mp4Processor.setMediaEditHelper(mediaEditHelper);
        mp4Processor.setDataSource(
                mediaEditHelper.getVideoPath(), mediaEditHelper.getAudioPath());
        mp4Processor.setPlayMode(2);
        mp4Processor.setLoop(true);
        mp4Processor.mPlayerController.setVideoPlaMode(mediaEditHelper.getMediaPlayerController().mVideoPlayMode);
        mp4Processor.mPlayerController.setReversePlayTime(mediaEditHelper.getMediaPlayerController().getReversePlayStartTime(), mediaEditHelper.getMediaPlayerController().getReversePlayEndTime());
        mp4Processor.mPlayerController.setEffectPlayTime(mediaEditHelper.getMediaPlayerController().getEffectPlayStartTime(), mediaEditHelper.getMediaPlayerController().getEffectPlayEndTime());
        glRenderer = new GLRenderer(videoWidth, videoHeight, videoRotation);
        glRenderer.addFrameListener(surfaceWrapper);
        glRenderer.start();
        mp4Processor.setSurfaceProcessor(glRenderer);
        mp4Processor.setInfoListener(new Mp4InputProcessor.InfoListener() {
            @Override
            public void onProcessorReady() {
            }

            @Override
            public void onProcessorError(int err, String detail) {
            }

            @Override
            public void onProcessorDestroyed() {
            }

            @Override
            public void onProgress(long cur, long total) {
            }

            @Override
            public void onProcessorQosStats(Processor.QosStats result) {
            }
        });
        mp4Processor.start();
        // Restores the pause: state 1 pauses at once, and state 2 pauses after 600 ms through a
        // Handler on the calling thread's looper; state 0 keeps playing.
        if(playerPaused) {
            switch (playerPauseState) {
                case 1:
                    mp4Processor.pause();
                    break;
                case 2:
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mp4Processor.pause();
                        }
                    }, 600);
                    break;
            }
        }

        // The overlay handler is created only once and is driven by previewView, which must also
        // act as its bitmap renderer. Click, long-click and move events go to handlers holding
        // this activity.
        if(videoEditHandler == null) {
            videoEditHandler = new VideoEditHandler((VideoEditHandler.BitmapRenderer) previewView, previewView);
            videoEditHandler.clickListener = new BitmapClickHandler(this);
            videoEditHandler.longClickListener = new BitmapLongClickHandler(this);
            videoEditHandler.moveListener = new BitmapMoveHandler(this);
        }

        videoEditHandler.mediaEditHelper = mediaEditHelper;
        mediaEditHelper.setChartletBitmap(videoEditHandler.bitmaps);
        // Stickers saved earlier replace the handler's list and are drawn again.
        if (charletBitmaps != null) {
            videoEditHandler.bitmaps = charletBitmaps;
            videoEditHandler.renderAll();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mediaEditHelper.setMediaPlayerController(mp4Processor.mPlayerController);
        mp4Processor.stop();
        glRenderer.stop();
        glRenderer = null;
        surfaceWrapper.surfaceDestroyed(holder.getSurface());
    }

    final void computeDeleteRect() {
        // The rectangle is the view bounds inset by its padding on every side;
        // it is computed in surfaceCreated, after layout.
        deleteRect = new Rect(deleteButton.getLeft() + deleteButton.getPaddingStart(),
                deleteButton.getTop() + deleteButton.getPaddingTop(),
                deleteButton.getRight() - deleteButton.getPaddingEnd(),
                deleteButton.getBottom() - deleteButton.getPaddingBottom()
        );
    }

    /**
     * Hides the edit toolbar while keeping its space and shows the delete button.
     */
    public final void onFallback() {
        editFunctionLayout.setVisibility(View.INVISIBLE);
        deleteButton.setVisibility(View.VISIBLE);
    }

    /**
     * Drops panel references so the next open builds fresh instances; the effects and song panels
     * keep theirs.
     */
    private void clearFragments() {
        currentFragment = null;
        soundEditFragment = null;
        voiceChangeFragment = null;
        chartletFragment = null;
        textCharletFragment = null;
        publishFragment = null;
    }

    /**
     * Closes the open panel, with a hide animation for song selection, and clears the panel
     * references. It then restores the overlay as non-clickable and resumes a paused player as
     * playing, resetting both pause fields.
     */
    public final void onFirstLoad() {
        if (!isFinishing() && currentFragment != null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            if (currentFragment instanceof SongSelectFra) {
                fragmentTransaction.setCustomAnimations(0, R.anim.chat_giftbar_hide);
            }
            fragmentTransaction.remove(currentFragment).commitAllowingStateLoss();
            clearFragments();
        }

        showAllContainer();
        allContainer.setClickable(false);
        if (mp4Processor != null && mp4Processor.isPlaying() == false) {
            resumePlayback();
            playerPaused = false;
            playerPauseState = 0;
        }
    }

    @Override
    public final void showLoading2() {
        showLoading();
    }

    @Override
    public final void hideLoading2() {
        hideLoading();
    }

    @Override
    public final void onChartletImageLoaded(WrapBitmap bitmap) {
        if (videoEditHandler != null) {
            videoEditHandler.addBitmap(bitmap);
        }
    }

    @Override
    public void onDestroy() {
        if (screenShotGenerator != null) {
            screenShotGenerator.release();
        }
        hideLoading();
        if (chartletPresenter != null && chartletPresenter.chartlets != null) {
            chartletPresenter.chartlets.clear();
            chartletPresenter.chartlets = null;
        }
        ShortVideoGenerateManager.getInstance().removeOnGenFileListener(generateListener);
        if (bgmPresenter != null) {
            bgmPresenter.release();
        }

        if (songLocalMusicFragment != null) {
            songLocalMusicFragment.releasePresenter();
        }

        if (songSelectFragment != null) {
            songSelectFragment.release();
        }

        if (songSearchFragment != null) {
            songSearchFragment.stopPresenter();
        }

        PublishShortVideoFragment.FollowNameTagManager tagManager = PublishShortVideoFragment.FollowNameTagManager.getInstance();
        synchronized (PublishShortVideoFragment.FollowNameTagManager.class) {
            if (tagManager.followNameTags != null) {
                tagManager.followNameTags.clear();
            }
            tagManager.followNameTags = null;
            PublishShortVideoFragment.FollowNameTagManager.instance = null;
        }
        super.onDestroy();
    }

    @Override
    public final void onTextUpdated(WrapText wrapText, int state) {
        if (isDestroyed() || isFinishing() || wrapText == null || TextUtils.isEmpty(wrapText.getText())) return;
        switch (state) {
            case 0:
            case 1:
                if (videoEditHandler != null) {
                    videoEditHandler.addBitmap(wrapText);
                }
                if (wrapText.isUpdate()) {
                    wrapText.updateBitmap(wrapText.getBitmap());
                    previewView.invalidate();
                }
                break;
            case 2:
                if (videoEditHandler != null) {
                    // 新文字贴纸放在预览区中央
                    int left = surfacePreview.getWidth() / 2 - wrapText.getBitmap().getWidth() / 2 + surfacePreview.getLeft();
                    int top = surfacePreview.getHeight() / 2 - wrapText.getBitmap().getHeight() / 2 + surfacePreview.getTop();
                    // Example: a 1080x1920 preview at (0,0) and a 200x80 text bitmap give the
                    // rectangle (440,920)-(640,1000).
                    wrapText.setLoc(new Rect(left, top, left + wrapText.getBitmap().getWidth(), top + wrapText.getBitmap().getHeight()));
                    videoEditHandler.addBitmap(wrapText);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        new StringBuilder("onStart mPlayerIsPause ").append(playerPaused);
        // Resumes playback only if the user had not paused it and the player exists.
        if (!playerPaused) {
           if (mp4Processor != null) {
               resumePlayback();
           }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        new StringBuilder("onStop mPlayerIsPause ").append(playerPaused);

        if (videoEditHandler != null) {
            // Keeps the current sticker list so the next surfaceChanged can redraw it.
            charletBitmaps = videoEditHandler.bitmaps;
        }

        // Pauses without changing playerPaused, so onStart resumes playback afterwards.
        if (!playerPaused && mp4Processor != null) {
            mp4Processor.pause();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState == null) {
            return;
        }
        if (videoEditHandler != null) {
            outState.putSerializable("charlet", videoEditHandler.bitmaps);
        }
        new StringBuilder("onSaveInstanceState mPlayerIsPause ").append(playerPaused);

        // The bundle is cleared before the two values are written, so it then holds only the
        // isPause and param_type keys that onCreate and onRestoreInstanceState read.
        outState.clear();
        outState.putBoolean("isPause", playerPaused);
        outState.putInt("param_type", editType);
    }

    public final void setFragmentBackground(int color) {
        fragmentBackground.setBackgroundColor(color);
    }

    @Override
    public int getTaskId() {
        return taskCounter;
    }

    /**
     * The most recently created generation task.
     */
    ShortVideoGenerateManager.GenerateTask generateTask;
    private int taskCounter;
    Bitmap bitmap;

    private FullScreenLayout fullScreenLayout;
    private TextView musicTitleView;
    private AsyncCircleImageView musicCoverView;
    protected ImageView musicCircle;

    /**
     * Set when playback is paused on purpose and read in onStart, onStop and surfaceChanged.
     */
    public boolean playerPaused;
    /**
     * Records where the pause came from: 0 when playing, 1 set by publish, 2 set by onReplay.
     */
    public int playerPauseState;

    /**
     * The cover and spinning ring follow the current musicInfo flags, and the title follows
     * newValue, where an empty name shows the "no music" text with the nickname. A negative volume
     * leaves both volumes unchanged; otherwise it sets the original volume when originalOnly and
     * the BGM volume when not.
     */
    public final void updateMusicInfo(SongSelectFra.MusicInfo newValue, float originalVolume) {
        if(musicInfo.originalOnly || musicInfo.hasBgm) {
            musicCoverView.loadImage(musicInfo.coverUrl, R.drawable.live_shootvideo_recording_music_cover_default);
            musicCircle.setVisibility(View.VISIBLE);
        } else {
            musicCoverView.loadImage(musicInfo.coverUrl, R.drawable.live_shootvideo_music_default_ico);
            musicCircle.setVisibility(View.GONE);
        }

        if (newValue.name != null) {
            if (newValue.name.isEmpty()) {
                musicTitleView.setText(getResources().getString(R.string.short_video_edit_no_music) + "-"
                        + AccountManager.getInstance().getCurrentAccount().nickname);
            } else {
                musicTitleView.setText(newValue.name);
            }
        }
        startRotation(musicCoverView);
        musicFlag = newValue.hasBgm;

        if (originalVolume >= 0) {
            if (musicInfo.originalOnly) {
                mediaEditHelper.setOriginalVolume(originalVolume);
            } else {
                mediaEditHelper.setBgmVolume(originalVolume);
            }
        }
    }

    /**
     * Shows the default music icon without the ring, spinning, with the "no music" text and the
     * account nickname as the title.
     */
    public final void showNoMusicState() {
        musicCoverView.loadImage(musicInfo.coverUrl, R.drawable.live_shootvideo_music_default_ico);
        startRotation(musicCoverView);
        musicCircle.setVisibility(View.GONE);
        musicTitleView.setText(getResources().getString(R.string.short_video_edit_no_music) + "-"
                + AccountManager.getInstance().getCurrentAccount().nickname);
    }

    /**
     * Spins the view a full turn around its centre every 2000 ms, linearly and without end.
     */
    private static void startRotation(ImageView iv) {
        RotateAnimation ra = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        LinearInterpolator lir = new LinearInterpolator();
        ra.setInterpolator(lir);
        ra.setDuration(2000);

        ra.setFillAfter(true);
        ra.setRepeatCount(Animation.INFINITE);
        ra.setRepeatMode(Animation.RESTART);
        iv.startAnimation(ra);
    }

    /**
     * Requires songSelectFragment to exist. When pendingApply is set, the panel slides in from the
     * left and out to the right.
     */
    public final void showSongSelect(final boolean pendingApply) {
        musicInfo.sourceType = 2;
        songSelectFragment.setMusicInfo(musicInfo);
        songSelectFragment.pendingApply = pendingApply;
        currentFragment = songSelectFragment;
        reportEdit(9);
        showFragment(new CallBack() {
            @Override
            public void configure(FragmentTransaction fragmentTransaction) {
                if(pendingApply) {
                    fragmentTransaction.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_right_out);
                }
            }
        });

    }

    public final void setPreviewVisibility(int visibility) {
        surfacePreview.setVisibility(visibility);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 高16位为0表示不是由Fragment发起的请求，交给发布页处理
        int sourceValue = requestCode >> 16;
        // Example: requestCode 0x10005 has upper bits 1 and goes to the superclass, while 5 has
        // upper bits 0 and goes to the publish panel; the result is dropped when that panel does
        // not exist.
        if (sourceValue == 0) {
            if (publishFragment == null) {
                return;
            }
            publishFragment.onActivityResult(requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Throws any Throwable without wrapping: the cast to T is erased, so checked exceptions pass
     * through unchanged. The RuntimeException return type lets callers write "throw rethrow(t)".
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Lets a caller set animations or other options on the panel transaction before showFragment
     * replaces the panel.
     */
    public interface CallBack {
        void configure(FragmentTransaction fragmentTransaction);
    }
}
