/*
 * Shows one video over a cover image inside a fragment. newInstance stores the video and cover
 * URLs as arguments, and onViewCreated reads them back, shows the cover and calls preparePlayer.
 * preparePlayer builds a new KewlPlayerVideoHolder with this fragment as its loading and player
 * callback, and starts playback only while the user-visible hint is true; otherwise it leaves the
 * resume button showing. Player callbacks toggle the loading spinner and drive the seek bar and
 * the "elapsed / total" text. One callback closes the player and rebuilds it through
 * retryRunnable. Hiding or destroying the fragment releases the player.
 */
package com.cmcm.letter.view.gallery;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cmcm.kewlplayer.IKewlPlayerCallback;
import com.cmcm.kewlplayer.IKewlPlayerLoadingCallback;
import com.cmcm.kewlplayer.KewlPlayerVideoHolder;
import com.cmcm.kewlplayer.KewlPlayerVideoSeekBar;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.user.fra.BaseFra;
import com.cmcm.view.DetachedImageView;
import com.cmcm.view.LowMemImageView;
import com.cmcm.view.VisibilityFrameLayout;
import com.live.royal.R;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 视频
 *
 */
public class LetterVideoFragment extends BaseFra implements View.OnClickListener,
 SeekBar.OnSeekBarChangeListener, IKewlPlayerCallback, IKewlPlayerLoadingCallback,
 VisibilityFrameLayout.PlayerProgressCallBack {
    /**
     * Read from the "url" argument in onViewCreated, or "" if the key is absent. preparePlayer
     * passes whether it starts with "http" as the holder's third constructor argument.
     */
    private String videoUrl;
    private String coverUrl;

    private DetachedImageView resumeView;
    private LowMemImageView coverImage;
    private ImageView playbackImage;
    private ProgressBar mVideoProgress;
    private KewlPlayerVideoSeekBar seekBar;
    private TextView progressText;
    /**
     * The player view is parented here only once the video size is known. Its layout params are
     * cast to RelativeLayout.LayoutParams, so its parent must be a RelativeLayout.
     */
    VisibilityFrameLayout playerContainer = null;
    /**
     * Replaced by a new holder on every preparePlayer call and null until the first one, which is
     * why the callbacks check it.
     */
    private KewlPlayerVideoHolder mPlayer = null;
    public LetterVideoFragment() {
    }
    /**
     * The keys "url" and "coverUrl" must match the ones onViewCreated reads back.
     */
    public static LetterVideoFragment newInstance(String videoUrl, String coverUrl) {

        LetterVideoFragment fragment = new LetterVideoFragment();
        Bundle args = new Bundle();
        args.putString("url", videoUrl);
        args.putString("coverUrl", coverUrl);
        fragment.setArguments(args);
        return fragment;
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // The inflated view is kept in rootView, so a later onCreateView returns the same view
        // instead of inflating it again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.activity_letter_chat_video_detail, container, false);
            // swallow clicks so they do not reach views underneath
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
        playerContainer = (VisibilityFrameLayout) rootView.findViewById(R.id.layout_player_container);

        // The stop overlay starts visible and is hidden by the runnable posted below after 200 ms.
        playerContainer.setStopVisible(true);
        playerContainer.setPlayerProgressCallBack(this);
        coverImage = (LowMemImageView) rootView.findViewById(R.id.iv_cover);
        resumeView = (DetachedImageView) rootView.findViewById(R.id.iv_video_resume);

        playerContainer.setVideoResum(resumeView);
        resumeView.setOnClickListener(this);

        playbackImage = (ImageView) rootView.findViewById(R.id.video_playback_image_view);
        seekBar = (KewlPlayerVideoSeekBar) rootView.findViewById(R.id.seekbar_video_progress);
        progressText = (TextView) rootView.findViewById(R.id.video_playback_progress_txt);
        mVideoProgress = (ProgressBar) rootView.findViewById(R.id.progress_video_load);
        playerContainer.setVideoProgress(mVideoProgress);

        playbackImage.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);

        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                playerContainer.setStopVisible(false);
            }
        }, 200);
        // preparePlayer, called below, depends on videoUrl being set here, so this read must stay
        // before it.
        Bundle arg = getArguments();
        if (arg != null) {
            videoUrl = arg.getString("url",
             ""
            );
            coverUrl = arg.getString("coverUrl",
             ""
            );
        }
        coverImage.displayImage(coverUrl, 0);
        preparePlayer();
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // setUserVisibleHint can run before onViewCreated, so the views are null-checked before
        // their visibility is reset to the idle state: cover and resume button shown, spinner and
        // controls hidden.
        if (!isVisibleToUser) {
            if (mPlayer != null) {
                mPlayer.release();
            }
            if (playbackImage != null && coverImage != null) {
                coverImage.setVisibility(View.VISIBLE);
                resumeView.setVisibility(View.VISIBLE);
                mVideoProgress.setVisibility(View.GONE);
                hideControls();
            }
        }
    }
    private void preparePlayer() {

        //缓冲色初始化显示
        mVideoProgress.setVisibility(View.VISIBLE);

        mPlayer = new KewlPlayerVideoHolder(getContext(), null, videoUrl.startsWith("http"), true);
        mPlayer.setLoadingCallback(this);
        mPlayer.setCallback(this);
        // When visible, the video starts at once and the controls appear. When not visible, only
        // the resume button is shown, and playback waits for a click.
        if (getUserVisibleHint()) {

            startPlayback();
            coverImage.setVisibility(View.GONE);
            seekBar.setVisibility(View.VISIBLE);
            progressText.setVisibility(View.VISIBLE);
            playbackImage.setVisibility(View.VISIBLE);
        } else {
            resumeView.setVisibility(View.VISIBLE);
            mVideoProgress.setVisibility(View.GONE);
            hideControls();
        }
    }
    private void hideControls() {
        playbackImage.setVisibility(View.GONE);
        seekBar.setVisibility(View.GONE);
        // Resets the bar so a later showing starts from zero, not from the last position.
        seekBar.setProgress(0);
        progressText.setVisibility(View.GONE);
    }
    private void startPlayback() {
        // The path must be set before bindVideoSurface and start. bindVideoSurface may attach the
        // surface right away if the holder already reports a size.
        mPlayer.setVideoPath(videoUrl);

        bindVideoSurface();
        mPlayer.start();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPlayer != null) {
            mPlayer.release();
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_video_resume:
                resumeView.setVisibility(View.GONE);
                playbackImage.setImageResource(R.drawable.replay_start);

                // A holder with no parent view gets a fresh player from preparePlayer. One that is
                // already attached is simply resumed.
                if (mPlayer.getParent() == null) {
                    preparePlayer();
                } else {
                    mPlayer.start();
                }
                break;
            case R.id.video_playback_image_view:
                if (mPlayer != null) {
                    // Pauses only when the player both plays and allows pausing. Otherwise this
                    // acts as play, and the cover and resume button are hidden.
                    if (mPlayer.isPlaying()) {

                        if (mPlayer.canPause()) {
                            mPlayer.pause();
                            playbackImage.setImageResource(R.drawable.replay_pause);
                        }
                    } else {

                        if (mPlayer.getParent() == null) {
                            preparePlayer();
                        } else {
                            mPlayer.start();
                        }
                        resumeView.setVisibility(View.GONE);
                        playbackImage.setImageResource(R.drawable.replay_start);
                        coverImage.setVisibility(View.GONE);
                    }
                }
                break;
        }
    }
    /**
     * Holds only positions the user drags to. It is applied once, when the drag ends, not on every
     * change.
     */
    private int seekProgress = 0;
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekBar.equals(this.seekBar)) {
            if (fromUser) {
                seekProgress = progress;
            }
        }
    }
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (seekBar.equals(this.seekBar)) {
            if (seekProgress >= 0 && mPlayer != null && mPlayer.getDuration() > 0) {
                // The cast to long keeps the product from overflowing int. With a duration of
                // 120000, a seekProgress of 25 and a max of 100, timeWant is 120000 * 25 / 100 =
                // 30000.
                long timeWant = ((long) mPlayer.getDuration() * seekProgress) / seekBar.getMax();
                mPlayer.seekTo((int) timeWant);
            }
        }
    }
    @Override
    public final void onLoadingChanged(final boolean isLoading) {
        // The change is posted to mainHandler, so the spinner is updated on the thread that
        // handler serves, whatever thread calls back.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mVideoProgress != null) {
                    if (isLoading) {
                        mVideoProgress.setVisibility(View.VISIBLE);
                    } else {
                        mVideoProgress.setVisibility(View.GONE);
                    }
                }
            }
        });
    }
    @Override
    public final void onError(int frameworkErr, int implErr) {
    }
    @Override
    public final void onPrepared() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mVideoProgress != null) {
                    mVideoProgress.setVisibility(View.GONE);
                }
            }
        });
    }
    @Override
    public final void onVideoSizeChanged2(int what, int extra) {
        new StringBuilder("onPlayerError what : ").append(what).append(" extra : ").append(extra);
        // On this callback the loading spinner is shown and the controls are reset, then the
        // failed player is closed and retryRunnable runs after it.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                mVideoProgress.setVisibility(View.VISIBLE);
                hideControls();
            }
        });
        if (null != mPlayer) {
            mPlayer.closeVideo(retryRunnable);
        }
    }
    @Override
    public final void onCompletion() {
        // Unlike the other callbacks, this one changes views directly, without posting. The bar is
        // set to 100 whatever its max is.
        resumeView.setVisibility(View.VISIBLE);
        mVideoProgress.setVisibility(View.GONE);
        seekBar.setProgress(100);
        playbackImage.setImageResource(R.drawable.replay_pause);
    }
    @Override
    public final void onBytesProgress(long currentPosition, long duration) {
        // The position is clamped to the duration and both are cut to whole seconds. A position of
        // 65500 with a duration of 130000 gives 65 and 130, shown as "00:01:05 / 00:02:10".
        if (mPlayer.isPlaying() && currentPosition >= 0 && duration > 0) {
            updateProgress((int) ((currentPosition > duration ? duration : currentPosition) / 1000),
             (int) (duration / 1000));
        }
    }
    private void updateProgress(int position, int duration) {
        if (position >= 0 && duration >= 0) {
            if (progressText != null) {
                // Kept so that onPlayerStopped can redraw "00:00:00 / total" after playback stops.
                totalSeconds = duration;
                String progressStr = String.format("%s / %s", formatTime(position), formatTime(duration));
                progressText.setText(progressStr);
            }
            if (seekBar != null) {
                if (position <= duration) {
                    // The bar position scales with the seek bar max. With a max of 100, 65 of 130
                    // seconds gives 65 * 100 / 130 = 50.
                    int progress = (duration <= 0 ? 0 : (int) (position * seekBar.getMax() / duration));
                    seekBar.setProgress(progress);
                    currentSeconds = position;
                }
            }
        }
    }
    /**
     * Hours are not wrapped, so 3725 seconds gives "01:02:05". A negative input returns null.
     */
    private static String formatTime(int duration) {
        String formatTime;
        if (duration < 0) {
            return null;
        }
        int seconds = duration % 60;
        int minutes = (duration / 60) % 60;
        int hours = (duration / 60) / 60;
        formatTime = String.format("%02d:%02d:%02d", hours, minutes, seconds);
        return formatTime;
    }
    @Override
    public final void onPlayerStopped() {
        if (playbackImage != null) {
            playbackImage.setImageResource(R.drawable.replay_pause);
        }
        // Resets the text to zero elapsed against the last known total.
        updateProgress(0, totalSeconds);
    }
    private void bindVideoSurface() {
        if (mPlayer == null || playerContainer == null) {
            return;
        }
        // If the size is not known yet, this listener lays out the container and attaches the
        // surface once the size arrives.
        mPlayer.setmScreenChangedListener(new IMediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(IMediaPlayer iMediaPlayer, int i, int i1, int i2, int i3) {
                adjustVideoLayout(i, i1);
                mPlayer.setParentView(playerContainer);
            }
        });
        // If the holder already has a nonzero width and height, the surface is attached right away
        // instead of waiting for the listener.
        if (mPlayer.getmVideoWidth() != 0 && mPlayer.getmVideoHeight() != 0) {
            adjustVideoLayout(mPlayer.getmVideoWidth(), mPlayer.getmVideoHeight());
            mPlayer.setParentView(playerContainer);
        }
    }
    private void adjustVideoLayout(int videoW, int videoH) {
        if (mPlayer == null || playerContainer == null) {
            return;
        }
        // Wide or square video (width >= height) goes through applyPortraitLayout. Taller video
        // fills the whole container with no top margin.
        boolean isVideoWScale = videoW >= videoH;
        if (isVideoWScale) {
            applyPortraitLayout(videoW, videoH);
        } else {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) playerContainer.getLayoutParams();
            params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            params.topMargin = 0;
            playerContainer.setLayoutParams(params);
        }
    }
    private void applyPortraitLayout(int videoW, int videoH) {
        // The container is sized to the screen width and centred vertically. For a 1280x720 video
        // on a 1080x1920 screen, the ratio is 0.5625, the height is 607 and the topMargin is (1920
        // - 607.5) / 2, which is 656.
        float whRatio = videoH * 1.0f / videoW;
        int screenH = DimenUtils.getScreenHeight();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) playerContainer.getLayoutParams();
        params.height = (int) (DimenUtils.getScreenWidth() * whRatio);
        params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        params.topMargin = (int) ((screenH - DimenUtils.getScreenWidth() * whRatio) / 2.0f);
        playerContainer.setLayoutParams(params);
    }
    /**
     * The player is rebuilt only if the activity is still alive and the fragment is visible;
     * otherwise the retry does nothing.
     */
    private Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            if (isActivityAlive() && getUserVisibleHint()) {
                preparePlayer();
            }
        }
    };
    /**
     * Both values are in whole seconds, as updateProgress last wrote them.
     */
    int currentSeconds = 0;
    int totalSeconds = 0;
}
