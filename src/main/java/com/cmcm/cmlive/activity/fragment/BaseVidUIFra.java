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
import com.cm.common.common.AsyncActionCallback;
import com.cm.common.download.DownloadInfo;
import com.cm.common.download.DownloadUtil;
import com.cm.common.util.ToastUtils;
import com.cm.show.pages.photo.camera.face.StickerManager;
import com.cmcm.sticker.view.StickersGridFragment;
import com.cmcm.sticker.view.StickersItemView2;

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
        stickersDialog = StickersDialogFragment.newInstance(anchorStickers, selectedSticker, new StickerGridClickHandler(this));
        stickersDialog.dismissListener = new StickersDialogDismissListener(this);
        stickersDialog.show(getChildFragmentManager(), "StickersDialogFragment_ShortVid");
        // Only one sticker list request runs at a time; the reply clears the flag.
        if ((anchorStickers == null || anchorStickers.isEmpty()) && !stickerListLoading.getAndSet(true)) {
            AnchorStickerListMessage message = new AnchorStickerListMessage(AccountManager.getInstance().getUserId(),
                    new StickerListLoadCallback(this));
            HttpManager.getInstance();
            HttpManager.send(message);
        }
    }

    // Position 0 is the "no sticker" entry with id "0".
    static void applyAnchorStickers(BaseVidUIFra fra, ArrayList<StickersItem> stickers) {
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

    static void clearStickersDialog(BaseVidUIFra fra) {
        fra.stickersDialog = null;
    }

    static void reinitStickerButton(BaseVidUIFra fra) {
        fra.initStickerButton();
    }

    static final class StickerListLoadCallback
            implements AsyncActionCallback {
        final BaseVidUIFra fragment;

        StickerListLoadCallback(BaseVidUIFra paramBaseVidUIFra) {
            this.fragment = paramBaseVidUIFra;
        }

        @Override
        public final void onResult(final int paramInt, final Object paramObject) {
            // The loading flag is cleared before the result is checked, so a failed load still allows
            // a new request.
            this.fragment.stickerListLoading.set(false);
            // The sticker list is stored and applied on the fragment's handler. It is used only when
            // the result code is 1 and the payload is a sticker-list result.
            this.fragment.handler.post(new Runnable() {
                @Override
                public final void run() {
                    if ((paramInt == 1) && (paramObject != null) && ((paramObject instanceof AnchorStickerListMessage.Result))) {
                        fragment.anchorStickers = ((AnchorStickerListMessage.Result) paramObject).stickers;
                        BaseVidUIFra.applyAnchorStickers(fragment, fragment.anchorStickers);
                    }
                }
            });
        }
    }

    static final class StickerGridClickHandler
            implements StickersGridFragment.StickerGridInterface {
        final BaseVidUIFra fragment;

        StickerGridClickHandler(BaseVidUIFra paramBaseVidUIFra) {
            this.fragment = paramBaseVidUIFra;
        }

        @Override
        public final void onStickerClick(View paramView) {
            // Statuses 1 and 5 mean the sticker can be selected. Statuses 2 and 3 start a download,
            // and any other status is ignored.
            if (paramView != null && (paramView instanceof StickersItemView2)) {
                Object itemView = (StickersItemView2) paramView;
                byte status = ((StickersItemView2) itemView).getStatus();
                if ((1 == status) || (5 == status)) {
                    StickerManager.getInstance();
                    // While the face model is still loading, a selection is refused and the download
                    // progress is shown instead.
                    if (!StickerManager.isFaceModelReady()) {


                        StickerManager.getInstance();

                        StickerManager.downloadFaceModel();


                        ToastUtils.show(fragment.context, fragment.context.getString(R.string.facemodel_loading, new Object[]{fragment.downloadProgress + "%"}), 0);
                        return;
                    }
                    fragment.selectedSticker = ((StickersItemView2) itemView).getData();
                    fragment.stickersDialog.updateSticker(fragment.selectedSticker);
                    fragment.chatCallback.onStickerSelected(((StickersItemView2) itemView).getData());
                    return;
                }
                if ((3 == status) || (2 == status)) {
                    StickersItem stickersItem = ((StickersItemView2) itemView).getData();
                    if (stickersItem != null) {
                        DownloadInfo.Builder builder = new DownloadInfo.Builder(stickersItem.url);

                        builder.type = "stickerSrc";
                        builder.id = stickersItem.id;
                        builder.showNotification = false;
                        builder.priority = 2;
                        DownloadInfo info = builder.build();
                        DownloadUtil.getInstance();
                        DownloadUtil.enqueue(info);
                        // The enqueue time is recorded by sticker id, and the status is set to 4 so
                        // the item shows as downloading.
                        fragment.durationMap.put(((StickersItemView2) itemView).getData().id, System.currentTimeMillis());
                        ((StickersItemView2) itemView).setStatus((byte) 4);
                        return;
                    }
                }
            }
        }
    }

    static final class StickersDialogDismissListener
            implements StickersDialogFragment.OnDismissListener {
        final BaseVidUIFra fragment;

        StickersDialogDismissListener(BaseVidUIFra paramBaseVidUIFra) {
            this.fragment = paramBaseVidUIFra;
        }

        @Override
        public final void onDismiss() {
            // Closing the sticker dialog hides the sticker panel before the fragment's follow-up hooks
            // run.
            fragment.toggleStickerPanel(false);
            BaseVidUIFra.clearStickersDialog(this.fragment);
            BaseVidUIFra.reinitStickerButton(this.fragment);
        }
    }
}
