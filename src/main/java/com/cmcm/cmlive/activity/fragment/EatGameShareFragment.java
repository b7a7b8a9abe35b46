/*
 * Shows the end-of-game share screen: a looping, muted preview of the recorded video, a row of
 * share items, and an upload panel with progress, failure and retry states. onViewCreated reads
 * the upload and share-link state already held by the EatDataController singleton and chooses the
 * success, failure or in-progress display. While the upload is still running it installs a
 * listener on that singleton, and the listener's callbacks, posted to mainHandler, update the
 * progress and the state. Share-item clicks are refused with a toast until handleShareResult has
 * stored a non-empty link, which it also passes to shareMgr as shareKey. onDestroy releases
 * shareMgr and the player and clears the singleton's listener.
 */
package com.cmcm.cmlive.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cm.common.runtime.ApplicationDelegate;
import com.cm.common.util.ToastUtils;
import com.cmcm.cmlive.activity.UpLiveActivity;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.game.eat.EatDataController;
import com.cmcm.game.eat.EatGameManager;
import com.cmcm.game.eat.message.EatGameShareMessage;
import com.cmcm.kewlplayer.IKewlPlayerCallback;
import com.cmcm.kewlplayer.KewlPlayerVideoHolder;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.live.utils.ShareMgr;
import com.cmcm.livesdk.R;
import com.cmcm.shortvideo.presenter.VidInfo;
import com.cmcm.user.login.view.util.LoadingDlgManager;
import com.cmcm.user.view.UploadProgressView;
import com.ralviria.recordlib.service.util.LogHelper;

import java.io.File;

/**
 * 游戏结束后的分享
 */
public class EatGameShareFragment extends DirectShareUIFragment {

    private View shareItemsView;
    private View closeView;
    private VideoDataInfo videoDataInfo;
    FrameLayout playerContainer;
    KewlPlayerVideoHolder playerHolder;
    VidInfo vidInfo;
    /**
     * Share link from the last accepted share result; while it is empty, onClick refuses the
     * share-item clicks with a toast.
     */
    private String shareUrlH5;
    OnGameShareListener shareListener;
    private EatGameManager eatGameManager;
    private LoadingDlgManager loadingDlgManager;
    private UploadProgressView uploadProgressView;
    private TextView uploadProgressTv;
    /**
     * Percentage last passed to updateProgress, or the controller's pendingCount copied in
     * onViewCreated; used only for display and logging.
     */
    int progress;
    /**
     * Upload outcome, meaningful only once isUploadFinished is true; every failure check tests the
     * two together.
     */
    boolean uploadSuccess;
    boolean isUploadFinished;
    /**
     * Set once any share result has arrived, with or without a URL, so true together with an empty
     * shareUrlH5 means the link request gave no link.
     */
    boolean isRequestShareUrlFinished;
    private View uploadProgressContainer;
    private TextView uploadProgressDescTv;
    private ImageView uploadRetryIv;

    /**
     * Dependencies are assigned straight to the fields. Any of them may be null, and
     * shareListener, vidInfo and eatGameManager are each null-checked before use.
     */
    public static EatGameShareFragment newInstance(VideoDataInfo videoDataInfo, VidInfo vidInfo,
                                                   OnGameShareListener shareListener, EatGameManager gm) {
        EatGameShareFragment fragment = new EatGameShareFragment();
        fragment.videoDataInfo = videoDataInfo;
        fragment.vidInfo = vidInfo;
        fragment.shareListener = shareListener;
        fragment.eatGameManager = gm;

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new StringBuilder("EatGameShareFragment :: onCreate() hashcode = ").append(hashCode());

        // Created here so it exists before onViewCreated, whose call to handleShareResult writes
        // shareKey on it without a null check; 531 is the same value getLayoutId returns.
        shareMgr = new ShareMgr(this, 531);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated only on the first call, and later calls return the same rootView.
        // The empty click listener makes the root clickable, so taps on blank areas are consumed
        // and do not reach views underneath.
        if (rootView == null) {
            rootView = View.inflate(getActivity(), R.layout.fragment_eat_game_end_share_layout, null);
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (isActivityAlive()) {
            shareItemsView = rootView.findViewById(R.id.share_items);
            initShareViews(shareItemsView);
            playerContainer = (FrameLayout) rootView.findViewById(R.id.player_container);
            FrameLayout playerArea = (FrameLayout) rootView.findViewById(R.id.player_area);
            // Assumes the host is UpLiveActivity; any other activity makes this cast throw.
            // Without a recordConfig the player area keeps its layout size.
            if (((UpLiveActivity) getActivity()).recordConfig != null) {
                int videoWidth = ((UpLiveActivity) getActivity()).recordConfig.getVideoWidth();
                int videoHeight = ((UpLiveActivity) getActivity()).recordConfig.getVideoHeight();
                new StringBuilder("EatGameShareFragment :: initView() videoWidth = ").append(videoWidth)
                        .append(" videoHeight = ").append(videoHeight);
                // Both sizes must be positive, which also keeps a zero videoWidth out of the
                // divisor below.
                if (videoWidth > 0 && videoHeight > 0) {
                    int width = DimenUtils.dpToPx(250.0F);
                    // Width is fixed at 250 dp, and height follows the video's aspect ratio at 240
                    // dp wide plus 10 dp. For a 720×1280 video: 240 × 1280 / 720 ≈ 426.7 dp, plus
                    // 10 dp ≈ 436.7 dp, converted to pixels and truncated by the int cast.
                    int height = (int) (DimenUtils.dpToPx(240.0F) * videoHeight * 1.0F / videoWidth + DimenUtils.dpToPx(10.0F));
                    new StringBuilder("EatGameShareFragment :: initView() width = ").append(width).append(" height = ")
                            .append(height);
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
                    lp.gravity = Gravity.CENTER;
                    playerArea.setLayoutParams(lp);
                }

            }

            closeView = rootView.findViewById(R.id.close);
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (shareListener != null) {
                        shareListener.onClose();
                    }

                }
            });

            uploadProgressView = (UploadProgressView) rootView.findViewById(R.id.upload_progress_view);
            uploadProgressTv = (TextView) rootView.findViewById(R.id.upload_progress_tv);
            uploadProgressDescTv = (TextView) rootView.findViewById(R.id.upload_progress_desc_tv);
            uploadProgressContainer = rootView.findViewById(R.id.upload_progress_container);
            uploadRetryIv = (ImageView) rootView.findViewById(R.id.upload_retry_iv);
            // Retry clears the local flags and the controller's state, installs a fresh upload
            // listener and shows the in-progress panel at 0%, all before calling onRetry, so
            // progress reported after that call already reaches this fragment.
            uploadRetryIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogHelper.d("EatGame", "EatGameShareFragment :: onClickRetry()");
                    progress = 0;
                    uploadSuccess = false;
                    isUploadFinished = false;
                    isRequestShareUrlFinished = false;
                    EatDataController.getInstance().reset();
                    shareToInstagram();
                    showUploadState(FILING);
                    updateProgress(0);

                    OnGameShareListener listener = shareListener;
                    if (listener != null) {
                        listener.onRetry();
                    }

                }
            });

            // post defers player creation to a later main-thread turn, after the layout params set
            // above; with no vidInfo no player is made.
            playerArea.post(new Runnable() {
                @Override
                public void run() {
                    if (vidInfo != null) {
                        initPlayerHolder();
                    }
                }
            });
        }

        // The upload may have started before this fragment existed, so its state is read back from
        // the controller singleton. pendingCount, isOver, isPlaying and isShared feed progress,
        // uploadSuccess, isUploadFinished and isRequestShareUrlFinished, and a stored shareResult
        // is passed through handleShareResult.
        progress = EatDataController.getInstance().pendingCount;
        uploadSuccess = EatDataController.getInstance().isOver;
        isUploadFinished = EatDataController.getInstance().isPlaying;
        isRequestShareUrlFinished = EatDataController.getInstance().isShared;
        boolean checkShareUrl = handleShareResult(EatDataController.getInstance().shareResult);
        LogHelper.d("EatGame", "EatGameShareFragment :: initData() mProgress = " + progress + " mUploadSuccess = " + uploadSuccess +
                " mIsUploadFinished = " + isUploadFinished + " mIsRequestShareUrlFinished = " + isRequestShareUrlFinished + " checkShareUrl = " + checkShareUrl);
        // Failure is tested before success, so a stored URL never hides a failed upload. Example:
        // isUploadFinished true and uploadSuccess false gives FAILED even when checkShareUrl is
        // true. With no failure and a URL the state is SUCCE; otherwise the panel shows
        // pendingCount and the listener is installed to follow the rest.
        if ((isUploadFinished && !uploadSuccess) || (isRequestShareUrlFinished && !checkShareUrl)) {
            showUploadState(FAILED);
        } else if (checkShareUrl) {
            showUploadState(SUCCE);
        } else {
            showUploadState(FILING);
            updateProgress(EatDataController.getInstance().pendingCount);
            shareToInstagram();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Hides any loading dialog still up from notifyShareChanged(true) when the screen returns;
        // the first call also creates the LoadingDlgManager.
        notifyShareChanged(false);
    }

    /**
     * States for showUploadState; any other value leaves the views unchanged.
     */
    private static final int SUCCE = 1;
    private static final int FAILED = 2;
    private static final int FILING = 3;

    /**
     * 1 隐藏uploadview
     * 2 显示重试的view
     * 3 显示uploadview在上传状态
     *
     * @param state
     */
    private void showUploadState(int state) {
        switch (state) {
            case SUCCE:
                uploadProgressContainer.setVisibility(View.GONE);
                uploadProgressView.setVisibility(View.GONE);
                uploadRetryIv.setVisibility(View.GONE);
                break;
            case FAILED:
                uploadProgressContainer.setVisibility(View.VISIBLE);
                uploadProgressView.setVisibility(View.VISIBLE);
                // The failed state zeroes the bar and hides the percent text with INVISIBLE, which
                // keeps its space, while the retry icon appears.
                uploadProgressView.setProgress(0);
                uploadProgressTv.setVisibility(View.INVISIBLE);
                uploadProgressDescTv.setText(ApplicationDelegate.getContext().getString(R.string.eatgame_share_uploading_failed));
                uploadRetryIv.setVisibility(View.VISIBLE);
                break;
            case FILING:
                uploadProgressContainer.setVisibility(View.VISIBLE);
                uploadProgressView.setVisibility(View.VISIBLE);
                // updateProgress never changes visibility, so this state is what brings the
                // percent text back after a failure.
                uploadProgressTv.setVisibility(View.VISIBLE);
                uploadProgressDescTv.setText(ApplicationDelegate.getContext().getString(R.string.eatgame_share_uploading_content));
                uploadRetryIv.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 监听上传进度、上传结果和分享链接结果
     */
    final void shareToInstagram() {
        // The controller holds a single uploadListener, so this replaces any earlier one and only
        // the latest caller gets callbacks. Each callback is posted to mainHandler so view work
        // runs on the main thread, and it is dropped if the activity is no longer alive.
        EatDataController.getInstance().uploadListener = new EatDataController.OnUploadListener() {
            @Override
            public void onShareResult(final EatGameShareMessage.Result result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isActivityAlive()) {
                            return;
                        }
                        // Marked finished before the URL check, so a result without a URL makes
                        // onClick show the failure toast.
                        isRequestShareUrlFinished = true;
                        boolean checkShareUrl = handleShareResult(result);
                        if (checkShareUrl) {
                            showUploadState(SUCCE);
                        } else {
                            showUploadState(FAILED);
                        }
                    }
                });
            }

            @Override
            public void onUploadProgress(final int progress) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isActivityAlive()) {
                            return;
                        }
                        updateProgress(progress);
                    }
                });
            }

            @Override
            public void onUploadFinished(final boolean isSuccess) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isActivityAlive()) {
                            return;
                        }
                        // A successful upload changes nothing on screen by itself; the panel
                        // switches to SUCCE only when onShareResult delivers a URL.
                        EatGameShareFragment.this.uploadSuccess = isSuccess;
                        isUploadFinished = true;
                        if (!isSuccess) {
                            showUploadState(FAILED);
                        }
                    }
                });
            }
        };
    }

    /**
     * Stores and shows the value as given, without clamping: 42 sets the bar to 42 and the text to
     * "42%".
     */
    final void updateProgress(int progress) {
        this.progress = progress;
        uploadProgressView.setProgress(progress);
        uploadProgressTv.setText(progress + "%");
    }

    @Override
    public void onClick(View v) {
        if (!isActivityAlive() || v == null) {
            return;
        }
        int id = v.getId();
        // Only the thirteen share items are gated on the link. Other ids skip this check and go
        // straight to the score step and the base handler.
        if (id == R.id.dlg_uplive_share_first
                || id == R.id.dlg_uplive_share_second
                || id == R.id.dlg_uplive_share_third
                || id == R.id.dlg_uplive_share_fourth
                || id == R.id.dlg_uplive_share_fifth
                || id == R.id.dlg_uplive_share_sixth
                || id == R.id.dlg_uplive_share_seventh
                || id == R.id.dlg_uplive_share_eighth
                || id == R.id.dlg_uplive_share_ninth
                || id == R.id.dlg_uplive_share_tenth
                || id == R.id.dlg_uplive_share_eleventh
                || id == R.id.dlg_uplive_share_twelfth
                || id == R.id.dlg_uplive_share_thirteenth) {
            new StringBuilder("EatGameShareFragment :: onClick() params: mShareUrlH5 = [").append(shareUrlH5)
                    .append("] mIsUploadFinished = [").append(isUploadFinished).append("] mUploadSuccess = [").append(uploadSuccess)
                    .append("] mIsRequestShareUrlFinished = [").append(isRequestShareUrlFinished).append("] mProgress = [").append(progress)
                    .append("]");
            LogHelper.d("EatGame", "EatGameShareFragment :: onClick() params: mShareUrlH5 = [" + shareUrlH5 + "] mIsUploadFinished = [" + isUploadFinished + "] mUploadSuccess = [" + uploadSuccess + "] mIsRequestShareUrlFinished = [" + isRequestShareUrlFinished + "] mProgress = [" + progress + "]");
            if (TextUtils.isEmpty(shareUrlH5)) {
                // With no link yet, the failure text is shown if the upload failed or the link
                // request already answered without a URL; otherwise the still-uploading text is
                // shown. Either way the click is then dropped.
                if ((isUploadFinished && !uploadSuccess) || isRequestShareUrlFinished) {
                    ToastUtils.showResId(ApplicationDelegate.getContext(), R.string.eatgame_share_uploading_failed, Toast.LENGTH_SHORT);
                } else {
                    ToastUtils.showResId(ApplicationDelegate.getContext(), R.string.eatgame_share_uploading_content, Toast.LENGTH_SHORT);
                }
                return;
            }
        }
        // For every click that reaches the base handler, the game score, clamped at zero, is
        // stored as shareMgr.channelIndex; a score of -3 becomes 0.
        if (eatGameManager != null) {
            int score = eatGameManager.getScore();
            if (score < 0) {
                score = 0;
            }
            shareMgr.channelIndex = score;
        }
        super.onClick(v);
    }

    @Override
    public final int getShareScene() {
        return shareSource;
    }

    @Override
    public final VideoDataInfo getVideoInfo2() {
        return videoDataInfo;
    }

    /**
     * Creates the LoadingDlgManager lazily. Showing is skipped while it is already loading, so
     * repeated true calls open only one dialog; false hides it.
     */
    @Override
    public final void notifyShareChanged(boolean isShow) {
        if (loadingDlgManager == null) {
            loadingDlgManager = new LoadingDlgManager(getActivity());
        }
        if (isShow) {
            // 只显示一次
            if (loadingDlgManager != null && !loadingDlgManager.isLoading) {
                loadingDlgManager.showStringRes(R.string.photostrim_tag_str_loading);
            }
        } else {
            loadingDlgManager.hide();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are forwarded to shareMgr so that share flows it started can complete.
        super.onActivityResult(requestCode, resultCode, data);
        if (shareMgr != null) {
            shareMgr.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        new StringBuilder("EatGameShareFragment :: onDestroy() hashcode = ").append(hashCode());
        // shareMgr is released and then given handleBack, as the note in handleShareResult asks.
        // The player callback is detached before the player is released, and the controller's
        // listener is cleared so later upload events are not delivered to this fragment.
        if (shareMgr != null) {
            shareMgr.release();
            shareMgr.handleBack();
        }
        if (playerHolder != null) {
            playerHolder.setCallback(null);
            playerHolder.release();
            playerHolder = null;
        }
        EatDataController.getInstance().uploadListener = null;
    }

    /**
     * 必须有shareurl，否则不能分享
     *
     * @param result
     * @return
     */
    public final boolean handleShareResult(EatGameShareMessage.Result result) {
        // Only a non-null result with a non-empty URL is accepted, and it becomes both shareUrlH5
        // and shareMgr.shareKey. Otherwise nothing changes, so an earlier accepted link stays in
        // place, and false is returned.
        if (result != null && !TextUtils.isEmpty(result.shareUrl)) {
            // 如果复用ShareMar了，注意在onDestroy的时候需要调用其handleBack
            shareUrlH5 = result.shareUrl;
            shareMgr.shareKey = shareUrlH5;
            return true;
        }
        return false;
    }

    @Override
    public final int getShareType() {
        return 24;
    }

    /**
     * Same value given to ShareMgr in onCreate.
     */
    @Override
    public final int getLayoutId() {
        return 531;
    }

    @Override
    public final void shareToChannel(int channel) {

    }

    /**
     * onClose is called from the close button, and onRetry after the retry icon has reset the
     * upload state.
     */
    public interface OnGameShareListener {
        void onClose();

        void onRetry();
    }

    /**
     * Reuses an existing holder, releasing it if it is playing and detaching it from its old
     * parent before setParentView attaches it to playerContainer. Needs a non-null vidInfo, which
     * the posted caller checks.
     */
    void initPlayerHolder() {
        if (playerHolder == null) {
            playerHolder = new KewlPlayerVideoHolder(getActivity(), null, false);
        } else {
            if (playerHolder.isPlaying()) {
                playerHolder.release();
            }
            if (playerHolder.getParent() != null) {
                ((ViewGroup) playerHolder.getParent()).removeView(playerHolder);
            }
        }
        playerHolder.setZOrderMediaOverlay(true);
        final File videoFile = new File(vidInfo.videoPath);
        new StringBuilder("EatGameShareFragment :: initPlayerHolder() mVidInfo.vidLocPath: ").append(vidInfo.videoPath)
                .append(" file exist = ").append(videoFile.exists()).append(" file length = ").append(videoFile.length());
        LogHelper.d("EatGame", "EatGameShareFragment :: initPlayerHolder() mVidInfo.vidLocPath = " + vidInfo.videoPath + " file exist = " + videoFile.exists() + " file length = " + videoFile.length());
        // An empty path leaves no source set; otherwise the preview plays muted, with both volume
        // arguments at zero.
        if (!TextUtils.isEmpty(vidInfo.videoPath)) {
            playerHolder.setVideoPath(vidInfo.videoPath);
            playerHolder.setVolume(0f, 0f);
        }

        playerHolder.setParentView(playerContainer);

        playerHolder.setCallback(new IKewlPlayerCallback() {
            @Override
            public void onPrepared() {

            }

            @Override
            public void onCompletion() {
                // Restarting on completion makes the preview loop; the null check covers a
                // completion after onDestroy has cleared the holder.
                if (playerHolder != null) {
                    playerHolder.start();
                }
            }

            @Override
            public void onBytesProgress(long bytesSoFar, long bytesTotal) {

            }

            @Override
            public void onError(int what, int extra) {
                new StringBuilder("EatGameShareFragment :: onPlayerError() params: what = [").append(what).append("], extra = [")
                        .append(extra).append("]");
                // Playback errors are only logged, and the preview area is left as it is.
                LogHelper.d("EatGame", "EatGameShareFragment :: onPlayerError() what = [" + what + "], extra = [" + extra + "]");
            }

            @Override
            public void onVideoSizeChanged2(int what, int extra) {

            }
        });
    }
}
