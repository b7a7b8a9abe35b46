package com.cmcm.cmlive.activity.fragment;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cm.common.http.HttpManager;
import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.shortvideo.presenter.bo.BgmBO;
import com.cmcm.shortvideo.view.ui.RecButton;
import com.cmcm.shortvideo.view.ui.RecProgressBar;
import com.cmcm.sticker.view.StickersDialogFragment;
import com.cmcm.sticker.view.StickersItem;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.fra.BaseFra;
import com.cmcm.view.CameraFocusView;
import com.cmcm.view.LowMemImageView;
import com.ixvatra.security.util.MyAlertDialog;
import com.live.royal.R;
import com.ralviria.recordlib.service.core.KsyRecordClient;
import com.ralviria.recordlib.service.core.KsyRecordClientConfig;
import com.ralviria.recordlib.service.util.MediaRecHelper;
import com.torrovex.cmvideo.chat.msgcontent.AnchorStickerListMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/** Base of the short-video recorder screen: the views of fra_short_vid and the recorder UI state. */
public class BaseVidUIFra extends BaseFra {

    public interface ChatCallback {
        void onStickerSelected(StickersItem item);
    }

    Context context;
    BaseActivity hostActivity;
    final Handler handler = new Handler(Looper.getMainLooper());
    final Handler uiHandler = new Handler(Looper.getMainLooper());
    HandlerThread handlerThread;
    Handler threadHandler;
    Handler startHandler;

    View maskLayout;
    View closeButton;
    View switchCameraButton;
    View stickerButton;
    View stickerLayout;
    LowMemImageView bgmView;
    View musicCircleView;
    View revokeButton;
    View generateButton;
    ImageView chooseFromFsButton;
    View chooseBgLayout;
    View countDownButton;
    TextView countDownText;
    TextView tipText;
    RadioGroup speedRadioGroup;
    RecButton recordButton;
    RecProgressBar recordProgressBar;
    SurfaceView previewSurface;
    CameraFocusView focusView;
    MyAlertDialog exitDialog;

    KsyRecordClient recordClient;
    KsyRecordClientConfig recordConfig;
    MediaRecHelper mediaRecHelper;
    ValueAnimator controlsAnimator;
    ValueAnimator filterAnimator;

    int savedSegmentCount;
    int recordType;
    int switchCount;
    int speedLevel = 3;
    int downloadProgress;
    int lastProgress;
    long maxRecordMillis = 15000;
    long zoomStartTime;
    int[] filterSwitchIndexes = new int[]{0};
    boolean capturing;
    boolean retouchEnabled = true;
    boolean beautyEnabled;
    boolean frontCamera;
    boolean pendingStop;
    boolean recordingActive;
    boolean lockedRecording;
    boolean segmentReady = true;
    boolean paused;
    boolean gestureBusy;

    final AtomicBoolean stickerListLoading = new AtomicBoolean(false);
    ArrayList<StickersItem> anchorStickers;
    StickersItem selectedSticker;
    StickersDialogFragment stickersDialog;
    final HashMap<String, Long> durationMap = new HashMap<>();

    // The selected sticker goes to the recorder's face effect.
    final ChatCallback chatCallback = new ChatCallback() {
        @Override
        public void onStickerSelected(StickersItem item) {
            if (recordClient != null && item != null) {
                recordClient.selectFace(item);
            }
            initStickerButton();
        }
    };

    // A failed start leaves the session so that the next press can start again.
    final KsyRecordClient.StartListener startListener = new KsyRecordClient.StartListener() {
        @Override
        public void OnStartComplete(StartCompleteParam param) {
            paused = false;
        }

        @Override
        public void OnStartFailed(int errorCode) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (isViewAlive()) {
                        resetRecordUi();
                    }
                }
            });
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        if (context instanceof BaseActivity) {
            this.hostActivity = (BaseActivity) context;
        }
    }

    static View inflateView(BaseVidUIFra fra, LayoutInflater inflater) {
        return inflater.inflate(R.layout.fra_short_vid, null);
    }

    final void initViews() {
        maskLayout = rootView.findViewById(R.id.layout_mask);
        closeButton = rootView.findViewById(R.id.view_close);
        switchCameraButton = rootView.findViewById(R.id.view_switch_camera);
        stickerButton = rootView.findViewById(R.id.view_sticker);
        stickerLayout = rootView.findViewById(R.id.layout_sticker);
        bgmView = (LowMemImageView) rootView.findViewById(R.id.view_bgm);
        musicCircleView = rootView.findViewById(R.id.view_music_circle);
        revokeButton = rootView.findViewById(R.id.view_revoke);
        generateButton = rootView.findViewById(R.id.view_generate);
        chooseFromFsButton = (ImageView) rootView.findViewById(R.id.view_choose_from_fs);
        chooseBgLayout = rootView.findViewById(R.id.layout_choose_bg);
        countDownButton = rootView.findViewById(R.id.view_count_down);
        countDownText = (TextView) rootView.findViewById(R.id.txt_count_down);
        tipText = (TextView) rootView.findViewById(R.id.txt_tip);
        speedRadioGroup = (RadioGroup) rootView.findViewById(R.id.rg_speed);
        recordButton = (RecButton) rootView.findViewById(R.id.img_record);
        recordProgressBar = (RecProgressBar) rootView.findViewById(R.id.rec_progress);
        previewSurface = (SurfaceView) rootView.findViewById(R.id.surface_preview);
        focusView = (CameraFocusView) rootView.findViewById(R.id.view_focus);
        recordProgressBar.setThreshold(getRecordThreshold());
        resetButtons();
    }

    final boolean isViewAlive() {
        return isAdded() && rootView != null && hostActivity != null && !hostActivity.isFinishing();
    }

    public static void reportClick(int click) {
        BaseTracer tracer = new BaseTracerImpl("kewl_shortvideo_record_click").put("click", click);
        tracer.report();
    }

    public final void traceRecord(int action) {
        BaseTracer tracer = new BaseTracerImpl("kewl_shortvideo_record").put("action", action);
        tracer.put("speed", speedLevel);
        tracer.report();
    }

    // The shortest clip is 7 s, given on the 0..1000 scale of the progress bar.
    final int getRecordThreshold() {
        return (int) (7000L * 1000L / maxRecordMillis);
    }

    final boolean isTimeUp() {
        return recordProgressBar.getProgress() >= recordProgressBar.getMaxProgress();
    }

    final boolean isSpecialDevice() {
        return recordClient == null || !recordClient.isWorking();
    }

    // Revoke and generate show once something is recorded; generate is usable from the threshold on.
    final void updateGenerateButton() {
        int progress = recordProgressBar.getProgress();
        int visibility = progress > 0 ? View.VISIBLE : View.GONE;
        revokeButton.setVisibility(lockedRecording ? visibility : View.GONE);
        generateButton.setVisibility(visibility);
        generateButton.setEnabled(progress >= getRecordThreshold());
        generateButton.setClickable(true);
    }

    final void resetButtons() {
        revokeButton.setVisibility(View.GONE);
        generateButton.setVisibility(View.GONE);
        countDownText.setVisibility(View.GONE);
        tipText.setVisibility(View.GONE);
        recordButton.setEnabled(true);
    }

    // The function buttons fade out while a segment records and back in when it pauses.
    final void animateFuncSwitch(boolean show) {
        View[] views = {closeButton, switchCameraButton, stickerLayout, bgmView, countDownButton};
        for (View view : views) {
            view.animate().cancel();
            view.animate().alpha(show ? 1.0f : 0.0f).setDuration(200).start();
            view.setEnabled(show);
        }
        if (show) {
            updateGenerateButton();
        } else {
            revokeButton.setVisibility(View.GONE);
        }
    }

    // While recording, the pick-from-storage entry and the speed row are out of reach.
    final void switchRecordingUi(boolean idle) {
        int visibility = idle ? View.VISIBLE : View.GONE;
        chooseBgLayout.setVisibility(visibility);
        chooseFromFsButton.setVisibility(visibility);
        speedRadioGroup.setVisibility(visibility);
    }

    final void resetRecordUi() {
        recordingActive = false;
        lockedRecording = false;
        segmentReady = true;
        lastProgress = 0;
        recordProgressBar.setProgress(0);
        recordProgressBar.setVisibility(View.GONE);
        recordButton.setStatus(0);
        switchRecordingUi(true);
        animateFuncSwitch(true);
        resetButtons();
    }

    final void showCountDown(String text) {
        countDownText.setVisibility(View.VISIBLE);
        countDownText.setText(text);
    }

    final void setBgm(BgmBO bgm) {
        bgmView.displayImage(bgm.coverUrl, R.drawable.live_shootvideo_recording_music_ico);
        musicCircleView.setVisibility(View.VISIBLE);
    }

    // The sticker button is marked while a real sticker (not the "0" entry) is on.
    final void initStickerButton() {
        stickerButton.setSelected(selectedSticker != null && !"0".equals(selectedSticker.id));
    }

    // Removes the last recorded segment after the user confirms.
    final void showDeleteDialog() {
        if (hostActivity == null || hostActivity.isFinishing() || mediaRecHelper == null) {
            return;
        }
        MyAlertDialog.Builder builder = new MyAlertDialog.Builder(hostActivity);
        builder.setMessage(R.string.delete);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mediaRecHelper.removeMediaSection();
                ArrayList<Integer> marks = recordProgressBar.separatorProgresses;
                int progress = 0;
                if (marks.size() > 1) {
                    progress = marks.get(marks.size() - 2);
                }
                if (!marks.isEmpty()) {
                    marks.remove(marks.size() - 1);
                    recordProgressBar.removeView(recordProgressBar.separatorViews.remove(recordProgressBar.separatorViews.size() - 1));
                }
                lastProgress = progress;
                recordProgressBar.setProgress(progress);
                if (progress == 0) {
                    resetRecordUi();
                } else {
                    updateGenerateButton();
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.create().show();
    }

    final void toggleStickerPanel(boolean show) {
        if (!show) {
            animateFuncSwitch(true);
            recordButton.setVisibility(View.VISIBLE);
            return;
        }
        animateFuncSwitch(false);
        recordButton.setVisibility(View.GONE);
        stickersDialog = StickersDialogFragment.newInstance(anchorStickers, selectedSticker, new BaseVidUIFraClosure3(this));
        stickersDialog.dismissListener = new BaseVidUIFraClosure4(this);
        stickersDialog.show(getChildFragmentManager(), "StickersDialogFragment_ShortVid");
        // Only one sticker list request runs at a time; the reply clears the flag.
        if ((anchorStickers == null || anchorStickers.isEmpty()) && !stickerListLoading.getAndSet(true)) {
            AnchorStickerListMessage message = new AnchorStickerListMessage(AccountManager.getInstance().getUserId(),
                    new BaseVidUIFraClosure2(this));
            HttpManager.getInstance();
            HttpManager.send(message);
        }
    }

    // Position 0 is the "no sticker" entry with id "0".
    static void access$6700(BaseVidUIFra fra, ArrayList<StickersItem> stickers) {
        if (stickers == null) {
            return;
        }
        StickersItem item = new StickersItem();
        item.name = "";
        item.id = "0";
        stickers.add(0, item);
        if (fra.stickersDialog != null) {
            fra.stickersDialog.updateStickers(stickers);
        }
    }

    static void access$6100(BaseVidUIFra fra) {
        fra.stickersDialog = null;
    }

    static void access$6200(BaseVidUIFra fra) {
        fra.initStickerButton();
    }
}
