/*
 * Runs a short-video recording screen: it builds a record client from remote settings, binds it to
 * the preview surface, and turns taps and presses into start, pause, resume and generate steps.
 * Recorder work goes to a private HandlerThread through threadHandler, and view work goes through
 * uiHandler. The flags recordingActive, lockedRecording, paused and segmentReady carry the session
 * state between them. A ValueAnimator running from 0 to 1000 drives the progress bar, and pausing
 * saves its value so a resume continues from there. Background music plays on a presenter thread
 * that starts with each segment and stops on each pause or failure.
 */
package com.cmcm.cmlive.activity.fragment;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Toast;

import com.cm.common.util.NetworkUtil;
import com.cm.common.util.StringUtil;
import com.cm.common.util.ToastUtils;
import com.cm.crash.ServiceConfigManager;
import com.cm.show.pages.photo.camera.face.IFaceDetect;
import com.cm.util.PostALGDataUtil;
import com.cmcm.BloodEyeApplication;
import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.cmlive.activity.ShortVideoCutActivity;
import com.cmcm.cmlive.activity.ShortVideoRecorderActivity;
import com.cmcm.cmlive.activity.VideoEditActivity;
import com.cmcm.live.utils.CommonConflict;
import com.cmcm.live.utils.cloudconfig.RemoteConfig;
import com.cmcm.shortvideo.ShortCutVideoManager;
import com.cmcm.shortvideo.ShortCutVideoManagerLatestVideoQueryTask;
import com.cmcm.shortvideo.presenter.BgmPresenter;
import com.cmcm.shortvideo.presenter.bo.BgmBO;
import com.cmcm.shortvideo.view.ui.RecButton;
import com.cmcm.util.CloudConfigDefine;
import com.cmcm.util.FlavorUtils;
import com.ixvatra.security.util.MyAlertDialog;
import com.ralviria.recordlib.service.core.CameraHelper;
import com.ralviria.recordlib.service.core.KsyRecordClient;
import com.ralviria.recordlib.service.core.KsyRecordClientConfig;
import com.ralviria.recordlib.service.core.ShortVideoRecorder;
import com.ralviria.recordlib.service.exception.KsyRecordException;
import com.ralviria.recordlib.service.model.base.SectionConfig;
import com.ralviria.recordlib.service.model.wav.WavFileReader;
import com.ralviria.recordlib.service.util.KewlLiveLogger;
import com.ralviria.recordlib.service.util.MediaEditHelper;
import com.ralviria.recordlib.service.util.MediaRecHelper;
import com.ralviria.recordlib.service.util.OnClientErrorListener;
import com.ralviria.recordlib.service.util.OrientationActivity;
import com.live.royal.R;

import java.io.IOException;

/**
 * Implements the record client's error, camera-switch and orientation callbacks so that
 * prepareRecorder can register this fragment as the listener for each of them.
 */
public class ShortVidFra extends BaseVidUIFra implements View.OnClickListener, BgmPresenter.OnSelectBgmListener, KsyRecordClient.SwitchCameraStateListener, OnClientErrorListener, OrientationActivity {
    /**
     * Assigned once in the static block at the end of the class.
     */
    static final String canonicalName;

    /**
     * Set to 1 when music is cleared and to 2 when selectBgm receives a track.
     */
    private int bgmMode = 1;
    /**
     * The coverUrl of this track is used as the local path of the WAV file. Both the media helper
     * and startBgmPlayback read it from there.
     */
    BgmBO selectedBgm;
    BgmPresenter bgmPresenter;

    /**
     * One instance that is changed in place by updateMusicInfo and showMusicCover, then handed to
     * VideoEditActivity when file generation finishes.
     */
    private SongSelectFra.MusicInfo musicInfo = new SongSelectFra.MusicInfo();
    /**
     * Created in onViewCreated. It is marked cancelled and dropped on the recorder thread in
     * onDestroy.
     */
    private ShortCutVideoManager shortCutVideoManager;

    private String shortVideoTag;
    private String shortListTag;
    private int sourceFrom;

    /**
     * The bundle keys written here are read back in onCreate, so the two methods must keep the
     * same key names.
     */
    public static ShortVidFra newInstance(int paramType, int from, String shortVideoTag, String shortListTag) {
        ShortVidFra fra = new ShortVidFra();
        Bundle bundle = new Bundle();
        bundle.putInt("param_type", paramType);
        bundle.putInt("from", from);
        bundle.putString("shortVideoTag", shortVideoTag);
        bundle.putString("shortListTag", shortListTag);
        fra.setArguments(bundle);
        return fra;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // param_type is stored as savedSegmentCount, which is later passed on to the cut and
            // edit activities. A missing key yields 0, or null for the two tags.
            savedSegmentCount = bundle.getInt("param_type");
            sourceFrom = bundle.getInt("from", 0);
            shortVideoTag = bundle.getString("shortVideoTag");
            shortListTag = bundle.getString("shortListTag");
        }
    }

    /**
     * Stops music playback by switching the play thread's running flag from true to false. The
     * guards match startBgmPlayback, so this only acts when playback could have started. Because
     * of compareAndSet, a second call does nothing.
     */
    private void resetBgmRecording() {
        if (selectedBgm != null
                && bgmPresenter != null
                && !StringUtil.isEmpty(mediaRecHelper.getBgmLocalPath())) {
            BgmPresenter presenter = bgmPresenter;
            if (presenter.recordPlayThread != null) {
                presenter.recordPlayThread.running.compareAndSet(true, false);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout_ attributes are not resolved against
        // the container.
        this.rootView = inflater.inflate(R.layout.fra_short_vid, null);
        this.initViews();

        return this.rootView;
    }

    @Override
    public void onViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        // The recorder thread has to exist before any surface or teardown work is posted to
        // threadHandler.
        handlerThread = new HandlerThread("ShortVidFra.Recorder");
        handlerThread.start();
        threadHandler = new Handler(handlerThread.getLooper());

        maskLayout.setOnClickListener(new ShortVidFraTrackedClickListener(this));
        closeButton.setOnClickListener(this);
        switchCameraButton.setOnClickListener(this);
        stickerButton.setOnClickListener(this);
        stickerLayout.setOnClickListener(this);
        bgmView.setOnClickListener(this);
        revokeButton.setOnClickListener(this);
        generateButton.setOnClickListener(this);
        chooseFromFsButton.setOnClickListener(this);
        countDownButton.setOnClickListener(this);

        // The manager posts to uiHandler. Its latest-video query runs on a separate named thread
        // so the UI thread is not blocked.
        shortCutVideoManager = new ShortCutVideoManager(uiHandler);
        FragmentActivity activity = getActivity();
        ShortVidFraChooseButtonPreviewCallback firstVideoListener = new ShortVidFraChooseButtonPreviewCallback(this);
        ViewNewSelectBean selectBean = new ViewNewSelectBean();
        new Thread(new ShortCutVideoManagerLatestVideoQueryTask(shortCutVideoManager, activity, firstVideoListener, selectBean),
                "ShortCutVideoManager_getSDCardFirstVideoHum").start();
        speedRadioGroup.setOnCheckedChangeListener(new ShortVidFraSpeedChangeListener(this));
        recordButton.setOnTouchListener(new ShortVidFraRecordTouchListener(this));
        bgmPresenter = new BgmPresenter(hostActivity, new MediaEditHelper(BloodEyeApplication.getInstance()));
        // Capture mode is on only when recordType is 1.
        capturing = (recordType == 1);
        SurfaceHolder holder = previewSurface.getHolder();
        // Before Ice Cream Sandwich a camera preview surface had to use the push-buffers type.
        // Later platform versions ignore setType.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        holder.addCallback(new ShortVidFraSurfaceStartCallback(this, holder));
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // maskLayout is made visible when the generated file is handed to the edit screen, and it
        // is hidden again here when the user comes back.
        if (maskLayout.getVisibility() == View.VISIBLE) {
            maskLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the screen ends any running segment. pauseRecording changes nothing when no
        // segment is recording.
        pauseRecording();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismissing the dialog here keeps it from outliving the view it belongs to.
        if (exitDialog != null) {
            exitDialog.dismiss();
            exitDialog = null;
        }
    }

    /**
     * Empty marker type that carries no data.
     */
    public static class FinishSelfEvent {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancels both record-button animators and clears them so they stop updating after the
        // fragment is gone.
        if (recordButton != null) {
            RecButton button = recordButton;
            if (button.statusAnimator != null) {
                button.statusAnimator.cancel();
                button.statusAnimator = null;
            }
            if (button.pulseAnimator != null) {
                button.pulseAnimator.cancel();
                button.pulseAnimator = null;
            }
        }
        // Teardown is posted to the recorder thread so that it runs after recorder work already
        // queued there. quitSafely below still lets queued messages, including this one, run
        // before the looper stops.
        threadHandler.post(new Runnable() {
            @Override
            public void run() {
                // pendingStop is true only after prepareRecorder has added surfaceCallback.
                // Clearing it makes the removal happen once.
                if (previewSurface != null && pendingStop) {
                    pendingStop = false;
                    previewSurface.getHolder().removeCallback(surfaceCallback);
                }

                if (bgmPresenter != null) {
                    bgmPresenter.release();
                }
                // The client is stopped before it is released. Setting the field to null makes
                // later surface callbacks skip it through their null checks.
                if (recordClient != null) {
                    recordClient.stopRecord();

                    recordClient.release();
                    recordClient = null;
                }

                if (shortCutVideoManager != null) {
                    shortCutVideoManager.cancelled = true;
                    shortCutVideoManager = null;
                }
            }
        });
        handlerThread.quitSafely();
        handlerThread = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    boolean flagPending = false;

    @Override
    public void onClick(View view) {
        // Each branch reports its own click code through reportClick. The bgm branch is the
        // exception: when offline it returns before reporting.
        switch (view.getId()) {
            case R.id.view_close:
                // Message 3 to the activity's record handler is also what the permission dialog
                // sends on OK or back. It is skipped when the host is not a
                // ShortVideoRecorderActivity.
                Handler handler_start = getRecordHandler();
                if (handler_start != null) {
                    handler_start.sendEmptyMessage(3);
                }
                reportClick(301);
                break;
            case R.id.layout_sticker:
            case R.id.view_sticker:
                toggleStickerPanel(true);
                reportClick(304);
                break;
            case R.id.view_generate:
                // The current segment is paused first so that the progress value checked below is
                // final.
                resetButtons();
                pauseRecording();
                if (controlsAnimator != null) {
                    controlsAnimator.cancel();
                    controlsAnimator = null;
                }
                if (recordingActive) {
                    resetBgmRecording();

                    // Progress is measured in 0 to 1000 units. If it is under the threshold, the
                    // controls come back, a too-short toast appears and message 2 is sent.
                    // Otherwise genVidFile starts file generation, whose result arrives in
                    // videoListener's onFileGenFinished or onFileGenError.
                    int boundary = getRecordThreshold();
                    if (recordProgressBar.getProgress() < boundary) {
                        animateFuncSwitch(true);
                        if (isViewAlive()) {
                            BaseActivity.showToastMessage(getString(R.string.rec_too_short, 7));
                        }
                        Handler handler = getRecordHandler();
                        if (handler != null) {
                            handler.sendEmptyMessage(2);
                        }
                    } else {
                        traceRecord(1);
                        recordClient.genVidFile();
                    }
                }
                reportClick(302);
                break;
            case R.id.view_switch_camera:
                if (recordClient != null) {
                    // Each tap adds one to switchCount and restarts a 200 ms timer. For example,
                    // two quick taps leave a count of 2 and the camera stays as it is, while three
                    // taps switch it.
                    ++switchCount;
                    uiHandler.removeCallbacks(switchCameraRunnable);
                    uiHandler.postDelayed(switchCameraRunnable, 200);
                }
                reportClick(306);
                break;
            case R.id.view_revoke:
                showDeleteDialog();
                reportClick(312);
                break;
            case R.id.view_bgm:
                // Without a network connection this shows a toast and returns early, so no click
                // is reported.
                if (!NetworkUtil.isNetworkAvailable(getContext())) {
                    ToastUtils.show(getContext(), getString(R.string.no_net_error), Toast.LENGTH_SHORT);
                    return;
                }
                if (hostActivity instanceof ShortVideoRecorderActivity) {
                    traceRecord(5);
                    reportClick(303);
                    ShortVideoRecorderActivity shortVideoRecorderActivity = (ShortVideoRecorderActivity) hostActivity;
                    // The song picker is added over layout_root with a slide-in animation, and
                    // this fragment is hidden in a separate transaction. commitAllowingStateLoss
                    // keeps either commit from throwing after the activity's state has been saved.
                    shortVideoRecorderActivity.selectedMusic.sourceType = 1;
                    shortVideoRecorderActivity.songSelectFragment = SongSelectFra.newInstance(shortVideoRecorderActivity.selectedMusic);
                    shortVideoRecorderActivity.songSelectFragment.setMusicInfo(shortVideoRecorderActivity.selectedMusic);
                    FragmentManager framentManager = shortVideoRecorderActivity.getSupportFragmentManager();
                    framentManager.beginTransaction().setCustomAnimations(R.anim.chat_giftbar_show, 0).add(R.id.layout_root, shortVideoRecorderActivity.songSelectFragment).commitAllowingStateLoss();
                    framentManager.beginTransaction().hide(shortVideoRecorderActivity.shortVidFragment).commitAllowingStateLoss();
                }
                break;
            case R.id.view_count_down:
                traceRecord(7);
                // A running countdown is cancelled and replaced. The new animator counts 3, 2, 1,
                // 0 linearly over 3000 ms, so each value lasts about a second, and its listeners
                // handle the display and what happens at the end.
                if (filterAnimator != null) {
                    filterAnimator.cancel();
                    filterAnimator = null;
                }
                // The countdown only starts while the bar has room left. A full bar gets the
                // time-up toast instead.
                if (recordProgressBar.getProgress() < recordProgressBar.getMaxProgress()) {
                    filterAnimator = ValueAnimator.ofInt(3, 0);
                    filterAnimator.setDuration(3000);
                    filterAnimator.setInterpolator(new LinearInterpolator());
                    filterAnimator.addUpdateListener(new ShortVidFraCountDownUpdateListener(this));
                    filterAnimator.addListener(new ShortVidFraCountDownAnimListener(this));
                    filterAnimator.start();
                } else {
                    uiHandler.post(new ShortVidFraTimeUpToastRunnable(this));
                }
                reportClick(305);
                break;
            case R.id.view_choose_from_fs:
                traceRecord(4);
                // Passes the segment count, both tags and the source code on to the cut screen.
                ShortVideoCutActivity.start(getContext(), savedSegmentCount, shortVideoTag, shortListTag, sourceFrom);
                break;
            default:
                break;
        }
    }

    /**
     * Starts a new session when none is active. When a session is paused (lockedRecording), it
     * resumes if the bar has room, and otherwise posts a time-up toast. An active, unpaused
     * session is left alone.
     */
    Runnable recordTickRunnable = new Runnable() {
        @Override
        public void run() {
            beautyEnabled = true;
            PostALGDataUtil.postFunctionActive(1331);
            if (!recordingActive) {
                startRecording();
                reportClick(313);
            } else if (lockedRecording) {
                if (recordProgressBar.getProgress() < recordProgressBar.getMaxProgress()) {
                    resumeRecording();
                } else {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (isViewAlive()) {
                                BaseActivity.showToastRes(R.string.time_is_up);
                            }
                        }
                    });
                }
            }
        }
    };

    // Taps are debounced; only an odd number of taps actually switches the camera.
    private Runnable switchCameraRunnable = new Runnable() {
        @Override
        public void run() {
            // After each run the count goes back to 0. Camera type 0 sets frontCamera to true, and
            // that value is saved under is_back_camera so that prepareRecorder restores the same
            // camera next time.
            if (switchCount != 0 && switchCount % 2 != 0) {
                recordClient.switchCamera();
                frontCamera = recordConfig.getCameraType() == 0;
                ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).saveBoolean("is_back_camera", frontCamera);
            }
            switchCount = 0;
        }
    };

    @Override
    public void onClientError(int error, final int what) {
        if (what == 12) {
            showCameraPermissionDialog();
        }
    }

    @Override
    public void onSwitchCameraDisable() {

    }

    @Override
    public void onSwitchCameraEnable() {

    }

    @Override
    public void onSwitchCameraEnd(final int error_code) {

    }

    /**
     * Lazily caches the activity's recordHandler. Once cached it is never refreshed, and it stays
     * null for other host types, so every caller checks for null.
     */
    public final Handler getRecordHandler() {
        if (startHandler == null && hostActivity != null && hostActivity instanceof ShortVideoRecorderActivity) {
            startHandler = ((ShortVideoRecorderActivity) hostActivity).recordHandler;
        }
        return startHandler;
    }

    @Override
    public final void onBgmReady() {

    }

    @Override
    public final void onBgmError() {

    }

    /**
     * Clearing sets the path to an empty string, which makes the isEmpty guards in
     * startBgmPlayback and resetBgmRecording fail, so no music plays. selectedBgm itself keeps its
     * last value.
     */
    public final void selectBgm(boolean selected, BgmBO bgm) {
        if (!selected || bgm == null) {
            bgmMode = 1;
            mediaRecHelper.setBgmLocalPath("");
        } else {
            selectedBgm = bgm;
            bgmMode = 2;
            mediaRecHelper.setBgmLocalPath(selectedBgm.coverUrl);
            setBgm(bgm);
        }
    }

    /**
     * Builds the animator only when none exists, and callers start it themselves. The duration is
     * the remaining fraction times maxRecordMillis times the speed factor, divided by the system
     * animator scale. For example, a start of 250 with 15000 ms and speed 1 gives 0.75 × 15000 =
     * 11250 ms.
     */
    private void startProgressAnimator(float startValue) {
        if (controlsAnimator == null) {

            float animationSpeed = 1.0f;
            try {
                // Dividing by the system's animator_duration_scale cancels out the system's
                // scaling, so the bar keeps to real time. If the read fails, the scale stays at 1.
                animationSpeed = Settings.Global.getFloat(BloodEyeApplication.getInstance().getContentResolver(), "animator_duration_scale", 1.0f);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A scale of 0 would divide by zero, so it is treated as 1.
            if (animationSpeed == 0.0f) {
                animationSpeed = 1.0f;
            }
            long duration = (long) ((1000.0f - startValue) / 1000.0f * maxRecordMillis * mediaRecHelper.getVideoSpeed().speed / animationSpeed);
            controlsAnimator = new ValueAnimator();
            controlsAnimator.setDuration(duration);
            controlsAnimator.setFloatValues(startValue, 1000.0f);
            controlsAnimator.setInterpolator(new LinearInterpolator());
            controlsAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimation) {
                    // Skips the update once the fragment is detached, because the views may no
                    // longer be usable.
                    if (!isAdded()) {
                        return;
                    }
                    float value = (float) valueAnimation.getAnimatedValue();
                    recordProgressBar.setProgress((int) value);
                    updateGenerateButton();
                    // At the full value of 1000 the segment pauses, and pauseRecording also
                    // cancels this animator.
                    if (value == 1000.0f) {
                        if (isViewAlive()) {
                            BaseActivity.showToastRes(R.string.time_is_up);
                        }
                        pauseRecording();
                    }
                }
            });
        }
    }

    /**
     * Returns false when the config fails to build or the camera encoder cannot be created. The
     * caller then shows the camera-permission dialog.
     */
    final boolean prepareRecorder() {
        boolean backCameraEnabled = false;
        boolean frontCameraEnabled = false;
        // Records which facings exist among the device's cameras.
        final int numOfCamera = CameraHelper.getNumberOfCameras();
        if (numOfCamera > 0) {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            for (int i = 0; i < numOfCamera; i++) {
                Camera.getCameraInfo(i, cameraInfo);
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    frontCameraEnabled = true;
                }
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    backCameraEnabled = true;
                }
            }
        }

        // The stored flag is corrected when the matching camera is missing. For example, a stored
        // true on a device that has no back-facing camera becomes false, which gives camera type
        // 1.
        frontCamera = ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).getBoolean("is_back_camera", false);
        if (frontCamera && !backCameraEnabled) {
            frontCamera = false;
        } else if (!frontCamera && !frontCameraEnabled) {
            frontCamera = true;
        }

        // Mode 2. Quality, width and height come from the remote short-recording level, and the
        // bit rates, frame rate and keyframe interval from remote config. A true flag selects
        // camera type 0.
        KsyRecordClientConfig.Builder builder = new KsyRecordClientConfig.Builder();
        builder.setMode(2);
        builder.setVideoProfile(MediaRecHelper.getQuality(RemoteConfig.getShortRecLevel()));
        builder.setVideoWidth(MediaRecHelper.getVidWidthConfig(RemoteConfig.getShortRecLevel()));
        builder.setVideoHeigh(MediaRecHelper.getVidHeightConfig(RemoteConfig.getShortRecLevel()));
        builder.setVideoBitRate(RemoteConfig.getShortRecVbr());
        builder.setVideoFrameRate(RemoteConfig.getShortRecVfr());
        builder.setVideoKeyframeInterval(RemoteConfig.getShortRecVki());
        builder.setAudioBitRate(RemoteConfig.getShortRecAbr());
        builder.setCameraType(frontCamera ? 0 : 1);
        builder.setMediaCodecEnabled(true);
        builder.setRotateByCodec(false);
        try {
            recordConfig = builder.build();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (recordConfig == null) {
            return false;
        }
        boolean stBeautyOn = CloudConfigDefine.isStBeautyOn();
        // A face detector is created only when the beauty cloud switch is on. Otherwise null is
        // passed to the client.
        IFaceDetect faceDetect = stBeautyOn ? FlavorUtils.createFaceDetect(hostActivity) : null;
        recordClient = new KsyRecordClient(hostActivity, 2, uiHandler, stBeautyOn, faceDetect);
        recordClient.setConfig(recordConfig);
        // mediaRecHelper belongs to this client's recorder, so the bgm path and speed calls
        // elsewhere depend on prepareRecorder having succeeded. Each prepare resets the speed to
        // normal and applies any track that was already selected.
        mediaRecHelper = recordClient.getVideoRecorder().getMediaRecHelper();
        mediaRecHelper.setVideoSpeed(SectionConfig.RecRate.NORMAL_SPEED);
        if (selectedBgm != null) {
            mediaRecHelper.setBgmLocalPath(selectedBgm.coverUrl);
        }

        if (!recordClient.createCamearEncoder(recordType, retouchEnabled)) {
            return false;
        }

        recordClient.setCameraEncoderIsFront(!frontCamera);
        recordClient.setDisplayPreview(previewSurface);
        recordClient.setOrientationActivity(this);
        recordClient.setOnClientErrorListener(this);
        recordClient.setSwitchCameraStateListener(this);
        recordClient.setOnVideoListener(videoListener);
        // Applies the first filter index, with retouch mode 1 when retouching is enabled and 0
        // otherwise.
        recordClient.switchFilter(filterSwitchIndexes[0], retouchEnabled ? 1 : 0);

        if (previewSurface != null) {
            // Marks that surfaceCallback is registered so onDestroy removes it exactly once.
            pendingStop = true;
            previewSurface.getHolder().addCallback(surfaceCallback);
        }
        return true;
    }

    public final void startRecording() {
        // Acts only when no session is active and nothing is paused. The state flags and UI change
        // right away on the calling thread, while startRecord runs later on the recorder thread.
        if (!recordingActive && !paused) {
            recordClient.setStartListener(startListener);

            recordingActive = true;
            lockedRecording = false;
            threadHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Music starts on the recorder thread just before the recording itself.
                    startBgmPlayback();

                    try {
                        recordClient.startRecord(true);
                    } catch (KsyRecordException e) {
                        e.printStackTrace();
                        new StringBuilder("Client Error, reason = ").append(e.getMessage());
                        // When startRecord fails, music playback is stopped again and the
                        // progress animation and recording UI are reset on the UI thread.
                        resetBgmRecording();
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (controlsAnimator != null) {
                                    controlsAnimator.cancel();
                                    controlsAnimator = null;
                                }
                                if (isViewAlive()) {
                                    BaseActivity.showToastMessage("Failed");
                                    resetRecordUi();
                                }
                            }
                        });
                    }
                }
            });
            // The button shows status 2 when a segment is ready and 1 otherwise. Progress starts
            // again from 0 for a new session.
            recordButton.setStatus(segmentReady ? 2 : 1);
            startProgressAnimator(0);
            controlsAnimator.start();
            switchRecordingUi(false);
            animateFuncSwitch(false);
            recordProgressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both the countdown and the progress animators are always cancelled. The pause itself happens
     * only while the client is working, a session is active, and it is not already paused.
     */
    public final void pauseRecording() {
        if (filterAnimator != null) {
            filterAnimator.cancel();
            filterAnimator = null;
        }
        if (controlsAnimator != null) {
            controlsAnimator.cancel();
            controlsAnimator = null;
        }
        if (recordClient != null && recordClient.isWorking() && !lockedRecording && recordingActive) {
            resetBgmRecording();

            recordClient.pauseRecordVid();
            lockedRecording = true;
            segmentReady = false;
            recordButton.setStatus(0);
            // The saved progress lets resumeRecording continue the bar, and the separator marks
            // where this segment ends.
            lastProgress = recordProgressBar.getProgress();
            recordProgressBar.addSeparator();
            animateFuncSwitch(true);
            updateGenerateButton();
        }
    }

    public final void resumeRecording() {
        // Nothing resumes while the generate button is held down.
        if (generateButton.isPressed()) {
            return;
        }

        // Resumes only a session that is both active and paused. Music restarts on the recorder
        // thread while resumeRecordVid is called on the current thread.
        if (recordClient != null && recordClient.isWorking() && lockedRecording && recordingActive) {
            threadHandler.post(new Runnable() {
                @Override
                public void run() {
                    startBgmPlayback();
                }
            });
            recordClient.resumeRecordVid();
            lockedRecording = false;
            recordProgressBar.removeIndicator();
            recordButton.setStatus(segmentReady ? 2 : 1);
            // Restarting from lastProgress makes the duration cover only the time that is left.
            // For example, 500 out of 15000 ms leaves 7500 ms.
            startProgressAnimator(lastProgress);
            controlsAnimator.start();
            switchRecordingUi(false);
            animateFuncSwitch(false);
            recordProgressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Passes the surface lifecycle to the client on the recorder thread. Each callback checks for
     * a null client because onDestroy clears it there.
     */
    private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(final SurfaceHolder holder) {
            threadHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (recordClient != null) {
                        recordClient.surfaceCreated(holder.getSurface());
                    }
                }
            });
        }

        @Override
        public void surfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height) {
            threadHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A client paused by surfaceDestroyed is resumed before it gets the new size.
                    if (recordClient != null && recordClient.isWorking() && recordClient.isPaused()) {
                        recordClient.resumeRecord(false);
                    }

                    if (recordClient != null) {
                        recordClient.surfaceChanged(holder.getSurface(), width, height);
                    }
                }
            });
            // The focus view gets the new size directly on the calling thread.
            if (focusView != null) {
                focusView.setFocusPosition(width, height);
            }
        }

        @Override
        public void surfaceDestroyed(final SurfaceHolder holder) {
            threadHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A client that is still recording is paused before its surface is taken away.
                    if (recordClient != null && recordClient.isWorking() && !recordClient.isPaused()) {
                        recordClient.pauseRecord();
                    }

                    if (recordClient != null) {
                        recordClient.surfaceDestroyed(holder.getSurface());
                    }
                }
            });
        }
    };

    /**
     * Encoder events only show toasts in debug builds. File-generation success and failure are
     * always handled. All view work is posted to uiHandler.
     */
    private ShortVideoRecorder.OnVideoListener videoListener = new ShortVideoRecorder.OnVideoListener() {
        @Override
        public void onEncoderStarted(int code) {

        }

        @Override
        public void onEncoderError(final ShortVideoRecorder.RecorderError error, final String extra) {
            if (CommonConflict.isDebug) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isViewAlive()) {
                            ToastUtils.show(hostActivity, "Encoder Error : " + extra, Toast.LENGTH_SHORT);
                        }
                    }
                });
            }
        }

        @Override
        public void onEncoderFinished() {
            if (CommonConflict.isDebug) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isViewAlive()) {
                            ToastUtils.show(hostActivity, "Encoder Finished", Toast.LENGTH_SHORT);
                        }
                    }
                });
            }
        }

        @Override
        public void onEncoderSuspended(int code) {

        }

        @Override
        public void onFileGenStarted() {
            if (CommonConflict.isDebug) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isViewAlive()) {
                            ToastUtils.show(hostActivity, "File Gen Started ", Toast.LENGTH_SHORT);
                        }
                    }
                });
            }
        }

        @Override
        public void onFileGenFinished() {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (isViewAlive()) {
                        if (CommonConflict.isDebug) {
                            ToastUtils.show(hostActivity, "File Gen Finished ", Toast.LENGTH_SHORT);
                        }
                        // Sends the editing info, tags and music to the edit screen, then shows
                        // the mask until onResume hides it and resets the recording UI.
                        VideoEditActivity.start(hostActivity, sourceFrom, savedSegmentCount, mediaRecHelper.getEditVideoInfo(), shortVideoTag, musicInfo, shortListTag);
                        maskLayout.setVisibility(View.VISIBLE);
                        resetRecordUi();
                    }
                }
            });
        }

        @Override
        public void onFileGenError(ShortVideoRecorder.RecorderError error, final String extra) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (isViewAlive()) {
                        if (CommonConflict.isDebug) {
                            ToastUtils.show(hostActivity, "File Gen Error : " + extra, Toast.LENGTH_SHORT);
                        }
                        // Any generation failure shows "Failed" and returns the UI to its idle
                        // state.
                        BaseActivity.showToastMessage("Failed");
                        resetRecordUi();
                    }
                }
            });
        }

    };

    /**
     * Posted to the UI thread, and skipped when the host is gone or finishing. The dialog cannot
     * be cancelled, so only OK or the back key close it, and both send message 3, just like the
     * close button.
     */
    final void showCameraPermissionDialog() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (hostActivity == null || hostActivity.isFinishing()) {
                    return;
                }

                MyAlertDialog.Builder builder = new MyAlertDialog.Builder(hostActivity);
                builder.setMessage(R.string.camera_permission);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (exitDialog != null) {
                            exitDialog.dismiss();
                            exitDialog = null;
                        }
                        Handler handler = getRecordHandler();
                        if (handler != null) {
                            handler.sendEmptyMessage(3);
                        }
                    }
                });
                builder.setCancelable(false);
                exitDialog = builder.create();
                exitDialog.show();
                // The dismiss listener clears the field, so onDestroyView does not dismiss a
                // dialog that is already closed.
                exitDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        exitDialog = null;
                    }
                });

                exitDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // A repeat count of 0 makes a held key act only once. Returning false
                        // leaves the event to the dialog, which is not cancelable.
                        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                            exitDialog.dismiss();
                            exitDialog = null;
                            Handler handler = getRecordHandler();
                            if (handler != null) {
                                handler.sendEmptyMessage(3);
                            }
                        }
                        return false;
                    }
                });
            }
        });
    }

    /**
     * Copies the fields into the shared musicInfo instead of replacing it, so the object later
     * sent to the edit screen holds these values. The cover uses the recording-music icon and the
     * circle view is hidden.
     */
    public final void updateMusicInfo(SongSelectFra.MusicInfo info) {
        this.musicInfo.coverUrl = info.coverUrl;
        this.musicInfo.name = info.name;
        this.musicInfo.position = info.position;
        this.musicInfo.originalOnly = info.originalOnly;
        this.musicInfo.hasBgm = info.hasBgm;

        bgmView.displayImage(info.coverUrl, R.drawable.live_shootvideo_recording_music_ico);
        musicCircleView.setVisibility(View.GONE);
    }

    /**
     * Updates the cover and position, replaces the name only when it is non-null, forces
     * originalOnly to true and leaves hasBgm unchanged. The circle view is shown.
     */
    public final void showMusicCover(SongSelectFra.MusicInfo music) {
        bgmView.displayImage(music.coverUrl, R.drawable.live_shootvideo_recording_music_cover_default);
        this.musicInfo.coverUrl = music.coverUrl;
        if (music.name != null) {
            this.musicInfo.name = music.name;
        }
        this.musicInfo.position = music.position;
        this.musicInfo.originalOnly = true;
        musicCircleView.setVisibility(View.VISIBLE);
    }

    @Override
    public int getOrientation() {
        // Always reports orientation 0 to the record client.
        return 0;
    }

    // Starts playing the selected background music alongside the recording.
    private void startBgmPlayback() {
        // Both callers run this on the recorder thread. The bytes per sample come from the WAV
        // header: 16 bits gives 2. If the file cannot be opened, it calls onBgmError, which does
        // nothing, and returns without playback.
        if (selectedBgm != null
                && bgmPresenter != null
                && !StringUtil.isEmpty(mediaRecHelper.getBgmLocalPath())) {
            BgmPresenter presenter = bgmPresenter;
            long videoDurationNanoSec = mediaRecHelper.getVideoDurationNanoSec();
            String bgmPath = selectedBgm.coverUrl;
            float shortSpeed = recordClient.getShortSpeed();
            if (bgmPath != null) {
                WavFileReader reader = new WavFileReader();
                try {
                    reader.openFile(bgmPath);
                } catch (IOException e) {
                    new StringBuilder("error processAudio ").append(e.getMessage());
                    onBgmError();
                    return;
                }
                int bytesPerSample = reader.getWavFileHeader().mBitsPerSample / 8;
                // The thread is stored on the presenter so that resetBgmRecording can stop it
                // later.
                presenter.recordPlayThread = presenter.new RecordPlayThread(videoDurationNanoSec, bytesPerSample, shortSpeed, reader);
                new Thread(presenter.recordPlayThread).start();
            }
        }
    }

    static void showLongPressTip(ShortVidFra fra) {
        // The tip appears only when the bar is not full at 1000 and the tip is hidden. A timer
        // task is scheduled to hide it after one second.
        if (fra.recordProgressBar.getProgress() != 1000 && fra.tipText.getVisibility() == View.GONE) {
            fra.tipText.setText(R.string.long_press_shoot);
            fra.uiHandler.postDelayed(new ShortVidFraHideTipTimerTask(fra), 1000L);
            fra.tipText.setVisibility(View.VISIBLE);
        }
    }

    static void startPrepareOrAskPermission(ShortVidFra fra) {
        KewlLiveLogger.log("short video ------------ switchToPrepareMode");
        // prepareRecorder runs on the calling thread. On success the preview start is posted to
        // the recorder thread and message 5 goes to the activity after 200 ms. On failure the
        // permission dialog is shown instead.
        if (fra.prepareRecorder()) {
            fra.threadHandler.post(new ShortVidFraStartPreviewRunnable(fra));
            Handler handler = fra.getRecordHandler();
            if (handler != null) {
                handler.sendEmptyMessageDelayed(5, 200L);
            }
            return;
        }
        fra.showCameraPermissionDialog();
    }

    static void initAudioEncoder(ShortVidFra fra) {
        // Does nothing before prepareRecorder has created the client or after onDestroy has
        // released it.
        if (fra.recordClient != null) {
            fra.recordClient.initAudioRecordPCMEncoder();
        }
    }

    static void hideTipText(ShortVidFra fra) {
        if (fra.tipText.getVisibility() == View.VISIBLE) {
            fra.tipText.setVisibility(View.GONE);
        }
    }

    static {
        // Holds the class's canonical name, which is set once when the class loads.
        canonicalName = ShortVidFra.class.getCanonicalName();
    }

}
