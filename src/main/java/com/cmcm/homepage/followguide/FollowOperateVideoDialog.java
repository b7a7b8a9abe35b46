/*
 * Builds a full-screen dialog that plays a guide video into a player area and shows a loading
 * spinner while the player reports loading. Skip click, back key and playback completion all end
 * in OnPlayListener.onPlay. Skip, back and dismissal also detach the player callbacks, release the
 * player and stop the spinner. onPlayListener must be assigned before the user can skip or press
 * back, because those paths call it without a check.
 */
package com.cmcm.homepage.followguide;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cmcm.kewlplayer.IKewlPlayerCallback;
import com.cmcm.kewlplayer.IKewlPlayerLoadingCallback;
import com.cmcm.kewlplayer.KewlPlayerVideoHolder;
import com.cmcm.livesdk.R;
import com.cmcm.user.view.ShortLoadingView;
import com.ixvatra.security.util.MemoryDialog;

public class FollowOperateVideoDialog extends MemoryDialog {

    /**
     * Assigned by the caller after construction; FollowOperateClickPlayListener uses it to dismiss
     * this dialog.
     */
    public OnPlayListener onPlayListener;

    private Context context;
    private String videoPath;
    private View bgView;
    private FrameLayout playerArea;
    private TextView skipView;
    /**
     * Created only when videoPath is non-empty, and set to null after release so each cleanup path
     * frees a holder at most once.
     */
    private KewlPlayerVideoHolder videoHolder;
    private ShortLoadingView loadingView;

    public FollowOperateVideoDialog(@NonNull Context context, int themeResId, String videoPath) {
        super(context, themeResId);
        this.context = context;
        this.videoPath = videoPath;
        // The no-title feature has to be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_follow_operate_video);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.BOTTOM);
        window.setType(99);
        lp.x = 0;
        lp.y = 0;
        // Match-parent width and height with zero offsets make the window fill the screen.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);

        bgView = findViewById(R.id.fl_bg);
        skipView = findViewById(R.id.tv_skip);
        skipView.setText(R.string.close_guide_video);
        skipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Callbacks are detached before release so no loading or completion event reaches
                // this dialog after the player is freed; onPlay then runs without waiting for
                // completion.
                if (videoHolder != null) {
                    videoHolder.setLoadingCallback(null);
                    videoHolder.setCallback(null);
                    videoHolder.release();
                    videoHolder = null;
                }
                if (loadingView != null) {
                    loadingView.stopLoading();
                }
                onPlayListener.onPlay();
            }
        });

        loadingView = findViewById(R.id.loading_short);
        playerArea = findViewById(R.id.player_area);

        // With an empty path no player exists, so the dialog closes only through skip, back or an
        // outside dismiss.
        if (!TextUtils.isEmpty(videoPath)) {
            // The spinner and background show at once; the loading callback hides them when the
            // player reports it is no longer loading.
            showLoading(true);
            if (videoHolder == null) {
                videoHolder = new KewlPlayerVideoHolder(this.context, null, false);
            } else {
                // 解绑上次绑定过的内容
                if (videoHolder.isPlaying()) {
                    videoHolder.release();
                }

                if (videoHolder.getParent() != null) {
                    ((ViewGroup) videoHolder.getParent()).removeView(videoHolder);
                }
            }
            videoHolder.setVideoPath(videoPath);
            videoHolder.setParentView(playerArea);
            videoHolder.setLoadingCallback(new IKewlPlayerLoadingCallback() {
                @Override
                public final void onLoadingChanged(boolean isLoading) {
                    showLoading(isLoading);
                }
            });
            videoHolder.setCallback(new IKewlPlayerCallback() {
                @Override
                public void onError(int i, int i1) {
                }

                @Override
                public void onBytesProgress(long l, long l1) {
                }

                @Override
                public void onCompletion() {
                    // Completion only notifies the listener; releasing the player is left to the
                    // dismiss listener below.
                    if (onPlayListener != null) {
                        onPlayListener.onPlay();
                    }
                }

                @Override
                public void onPrepared() {
                }

                @Override
                public void onVideoSizeChanged2(int i, int i1) {
                }
            });
        }

        // Runs for every dismissal, including the one from FollowOperateClickPlayListener; if skip
        // or back already released the holder, only the spinner is stopped.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public final void onDismiss(DialogInterface dialogInterface) {
                if (videoHolder != null) {
                    videoHolder.setLoadingCallback(null);
                    videoHolder.setCallback(null);
                    videoHolder.release();
                    videoHolder = null;
                }
                if (loadingView != null) {
                    loadingView.stopLoading();
                }
            }
        });

        setOnKeyListener(new OnKeyListener() {
            @Override
            public final boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (videoHolder != null) {
                        videoHolder.setLoadingCallback(null);
                        videoHolder.setCallback(null);
                        videoHolder.release();
                        videoHolder = null;
                    }
                    if (loadingView != null) {
                        loadingView.stopLoading();
                    }
                    onPlayListener.onPlay();
                }

                // Returning false leaves the key unconsumed, so the dialog's default key handling
                // still runs after onPlay.
                return false;
            }
        });

    }

    /**
     * Shows or hides background and spinner together: true starts the animation and shows both,
     * false stops it and hides both. It is called from the constructor and from the player's
     * loading callback.
     */
    private void showLoading(boolean isLoading) {
        if (isLoading) {
            bgView.setVisibility(View.VISIBLE);
            loadingView.startLoading();
            loadingView.setVisibility(View.VISIBLE);
        } else {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            bgView.setVisibility(View.GONE);
        }
    }

    /**
     * 视频播放完成或关闭时的回调.
     */
    public interface OnPlayListener {
        void onPlay();
    }
}
