/*
 * Drives a level-progress panel: it renders the current level's animation, a progress bar, an
 * avatar and a rank, and opens dialogs or pages through a delegate. The constructor reads the
 * level count, per-level target values, the animation bundle id and the tip duration from
 * LevelTempletSrcManager. After that, callers set level, progress, rank, fallbackRank and
 * starInfo, then call the update methods to redraw. MyHandler runs on the looper of the thread
 * that built the view: message 2 resets the panel, message 5 hides the overlay, and message 1
 * schedules messages 3 and 4. The overlay is tied to an exclusive dialog lock that acquireLock
 * takes and hideInfoView releases, with this view as the lock owner.
 */
package com.cmcm.game.leveltemplet;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.live.utils.CommonsSDK;
import com.cmcm.livesdk.R;
import com.cmcm.user.view.RoundImageView;
import com.cmcm.view.FrescoImageWarpper;
import com.torrovex.cmvideo.chat.util.ExclusiveDialogBaseManager;

import java.util.ArrayList;
import java.util.Locale;

public class LevelTempletGameView {
    public ILevelTempletViewDelegate delegate;
    public ViewGroup container;
    public FrameLayout titleFrame;
    public TextView titleText;
    public ViewGroup starContainer;
    public LevelTempletGame.StarInfo starInfo;
    public FrescoImageWarpper animImage;
    public TextView rankText;
    public String pendingUrl;
    public TextView progressText;
    public ProgressBar progressBar;
    public int fallbackRank;
    public AnimatorSet headAnimator;
    public RoundImageView headImage;
    public FrameLayout panelLayout;
    private String activeVideo;
    private int maxLevel;
    private int[] levelValues;
    private String roomId;
    private String userId;
    private ExclusiveDialogBaseManager.ExclusiveDialogLock dialogLock;
    public boolean isHost = false;
    public int infoState = 0;
    public int level;
    public int progress;
    public int rank;
    public boolean paused = false;
    public ViewGroup progressContainer;
    public View overlayView;
    public int tipDuration = 5000;
    public MyHandler handler;
    public LinearLayout infoLayout;

    /**
     * loadConfig runs before any update method, because clampLevel, isLevelComplete and
     * updateProgressBar all depend on the maxLevel and levelValues it fills.
     */
    public LevelTempletGameView(ViewGroup viewGroup, boolean isHost, String roomId, String userId, ILevelTempletViewDelegate iLevelTempletViewDelegate, ExclusiveDialogBaseManager.ExclusiveDialogLock exclusiveDialogLock) {
        this.container = viewGroup;
        this.isHost = isHost;
        this.roomId = roomId;
        this.userId = userId;
        this.delegate = iLevelTempletViewDelegate;
        this.dialogLock = exclusiveDialogLock;
        this.handler = new MyHandler();
        loadConfig();
        this.infoState = 0;
    }

    /**
     * levelValues stays null when the list is missing or empty, and updateProgressBar checks for
     * that. The tip duration is stored in seconds and converted here, so 5 becomes 5000 ms.
     */
    private void loadConfig() {
        this.activeVideo = LevelTempletSrcManager.getInstance().getString("activevid");
        this.maxLevel = LevelTempletSrcManager.getInstance().getInt("levels");
        ArrayList list = LevelTempletSrcManager.getInstance().getList("levelValues");
        if (list != null && list.size() > 0) {
            this.levelValues = new int[list.size()];
            for (int i = 0; i < list.size(); i++) {
                // Each list element must be an Integer; any other type throws ClassCastException
                // here.
                this.levelValues[i] = ((Integer) list.get(i)).intValue();
            }
        }
        this.tipDuration = LevelTempletSrcManager.getInstance().getInt("normalTipDuration") * 1000;
    }

    /**
     * The dialog mode is read now, but the delegate call is deferred through the handler. Mode 1
     * shows the native info dialog. Any other value opens the detailH5 page, with live parameters
     * for this room and user appended.
     */
    public final void openDetailDialog() {
        int showInfoDialogMode;
        if (this.delegate != null && this.delegate.getActivity() != null) {
            showInfoDialogMode = LevelTempletSrcManager.getInstance().getInt("showInfoDialog");
        } else {
            return;
        }
        this.handler.post(new Runnable() {
            @Override
            public final void run() {
                if (LevelTempletGameView.this.delegate != null) {
                    if (showInfoDialogMode == 1) {
                        if (LevelTempletGameView.this.infoState == 0) {
                            LevelTempletGameView.this.delegate.showInfoDialog();
                            return;
                        }
                        ILevelTempletViewDelegate currentDelegate = LevelTempletGameView.this.delegate;
                        int currentLevel = LevelTempletGameView.this.level;
                        int currentProgress = LevelTempletGameView.this.progress;
                        currentDelegate.showInfoDialog();
                        return;
                    }
                    LevelTempletGameView.this.delegate.showDetailPage(CommonsSDK.appendLiveParams(LevelTempletSrcManager.getInstance().getString("detailH5"), LevelTempletGameView.this.roomId, LevelTempletGameView.this.userId));
                }
            }
        });
    }

    /**
     * Hides and unlocks the overlay, and cancels messages 3 and 4 if message 1 had scheduled them.
     * infoState returns to 0 only when a panel layout exists to collapse.
     */
    public final void resetView() {
        hideInfoView();
        this.handler.removeMessages(3);
        this.handler.removeMessages(4);
        if (this.panelLayout != null) {
            this.panelLayout.setVisibility(View.GONE);
            this.infoState = 0;
        }
    }

    /**
     * The file name is the role prefix, the clamped level and an extension. For example, a host at
     * level 3 tries "hostAnimLevel3.webp" and then "hostAnimLevel3.png". If neither is cached,
     * animImage is left as it was.
     */
    public final void updateAnimation() {
        int clampLevel = clampLevel(this.level);
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(this.isHost ? "hostAnimLevel" : "audienceAnimLevel");
        stringBuilder.append(clampLevel);
        stringBuilder.append(".png");
        String pngName = stringBuilder.toString();
        stringBuilder = new StringBuilder();
        stringBuilder.append(this.isHost ? "hostAnimLevel" : "audienceAnimLevel");
        stringBuilder.append(clampLevel);
        stringBuilder.append(".webp");
        String webpName = stringBuilder.toString();
        // Prefer the animated webp, fall back to the static png
        if (LevelTempletSrcManager.getInstance().isImageCached(this.activeVideo, webpName)) {
            LevelTempletSrcManager.getInstance().setFrescoImageFromCache(this.animImage, this.activeVideo, webpName);
        } else if (LevelTempletSrcManager.getInstance().isImageCached(this.activeVideo, pngName)) {
            LevelTempletSrcManager.getInstance().setImageFromCache(this.animImage, this.activeVideo, pngName, R.drawable.star_venus_00);
        }
    }

    /**
     * Out-of-range levels fall back to 1, but only when maxLevel is positive. With maxLevel 5,
     * both 0 and 6 become 1 and 3 stays 3. With maxLevel 0, any level is returned unchanged.
     */
    private int clampLevel(int level) {
        if ((level <= 0 || level > this.maxLevel) && this.maxLevel > 0) {
            level = 1;
        }
        return level;
    }

    /**
     * Only the last level can be complete. When progressDirection is 1, progress counts down and
     * completes at 0 or below. Otherwise it completes once progress reaches the last target: with
     * levelValues {100,200,300}, level 3 and progress 300, this returns true. The count-up branch
     * indexes levelValues, so that array must be loaded.
     */
    public final boolean isLevelComplete() {
        if (this.level == this.maxLevel) {
            if (LevelTempletSrcManager.getInstance().getInt("progressDirection") == 1) {
                return this.progress <= 0;
            } else {
                if (this.progress >= this.levelValues[this.level - 1]) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Refreshes the avatar and the rank label. The pop animation is built once and reused;
     * cancelling it first lets a new update restart it from the beginning.
     */
    public final void updateHeadInfo() {
        if (this.starInfo == null || TextUtils.isEmpty(this.starInfo.starId)) {
            this.headImage.setImageResource(R.drawable.leveltemplet_default_head);
        } else if (this.headImage != null) {
            if (this.headAnimator == null) {
                // The five keyframes are evenly spaced, 150 ms apart over the 600 ms run: shrink
                // to 0.1, overshoot to 1.2, dip to 0.8, then settle at 1.
                ObjectAnimator scaleX = ObjectAnimator.ofFloat(this.headImage, View.SCALE_X, new float[]{1.0f, 0.1f, 1.2f, 0.8f, 1.0f});
                ObjectAnimator scaleY = ObjectAnimator.ofFloat(this.headImage, View.SCALE_Y, new float[]{1.0f, 0.1f, 1.2f, 0.8f, 1.0f});
                this.headAnimator = new AnimatorSet();
                this.headAnimator.playTogether(scaleX, scaleY);
                this.headAnimator.setInterpolator(new LinearInterpolator());
                this.headAnimator.setDuration(600);
            } else {
                this.headAnimator.cancel();
            }
            this.headAnimator.start();
            // At 100 ms the linear scale is 1 − 0.9 × 100/150 = 0.4, so the new logo replaces the
            // old one while the avatar is small.
            this.handler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    if (LevelTempletGameView.this.headImage != null) {
                        LevelTempletGameView.this.headImage.loadImage(LevelTempletGameView.this.starInfo.starLogo, R.drawable.default_icon);
                    }
                }
            }, 100);
        }
        if (this.rankText != null) {
            // A negative rank with a positive fallback shows the fallback with "+": rank −1 and
            // fallback 50 give "50+ ". A rank of 0 or less without a fallback, or a rank above
            // 999, shows "999+ ". Ranks from 1 to 999 show as is, followed by a space.
            if (this.rank < 0 && this.fallbackRank > 0) {
                this.rankText.setText(ApplicationDelegate.getContext().getString(R.string.planet_rank, new StringBuilder().append(this.fallbackRank).append("+ ").toString()));
            } else if (this.rank <= 0 || this.rank > 999) {
                this.rankText.setText(ApplicationDelegate.getContext().getString(R.string.planet_rank, "999+ "));
            } else {
                this.rankText.setText(ApplicationDelegate.getContext().getString(R.string.planet_rank, this.rank + " "));
            }
        }
    }

    /**
     * The bar is drawn only when the level table holds exactly maxLevel entries; otherwise the
     * progress container is hidden. Example: with levelValues {100,200}, level 2 and progress 250,
     * the bar shows 200/200 and the text reads "Lv.2   200/200". The text uses the raw level, not
     * the clamped one.
     */
    public final void updateProgressBar() {
        if (this.progressBar != null && this.progressText != null) {
            if (this.levelValues != null && this.levelValues.length > 0 && this.maxLevel == this.levelValues.length) {
                int clampLevel = clampLevel(this.level);
                // clampLevel keeps the level within 1..maxLevel, and maxLevel equals the array
                // length here, so the index stays in bounds.
                int maxValue = this.levelValues.length >= clampLevel ? this.levelValues[clampLevel - 1] : this.levelValues[0];
                int shownProgress = this.progress;
                if (this.progress > maxValue) {
                    if (this.progress > maxValue) {
                        shownProgress = maxValue;
                    } else {
                        shownProgress = 0;
                    }
                }
                this.progressBar.setMax(maxValue);
                this.progressBar.setProgress(shownProgress);
                // The numbers are read back from the ProgressBar, which keeps progress between 0
                // and max, so a negative progress is shown as 0.
                this.progressText.setText("Lv." + this.level + "   " + String.format(Locale.US, "%d/%d", new Object[]{Integer.valueOf(this.progressBar.getProgress()), Integer.valueOf(this.progressBar.getMax())}));
                // When the final level is complete, the bar is hidden instead of sitting at full.
                if (isLevelComplete()) {
                    this.progressContainer.setVisibility(View.INVISIBLE);
                } else {
                    this.progressContainer.setVisibility(View.VISIBLE);
                }
                return;
            }
            this.progressContainer.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Skips drawing while paused or while infoState is 0, so background progress updates do not
     * redraw a collapsed panel.
     */
    public final void refreshProgress() {
        if (!this.paused && this.infoState != 0) {
            updateProgressBar();
        }
    }

    /**
     * Returns false when there is no lock, so callers cannot show the overlay. This view is the
     * lock owner that releaseLock later passes to unlock.
     */
    public final boolean acquireLock() {
        if (this.dialogLock != null) {
            return this.dialogLock.tryLock(this);
        }
        return false;
    }

    private void releaseLock() {
        if (this.dialogLock != null) {
            this.dialogLock.unlock(this);
        }
    }

    /**
     * Inflates with the application context. With a non-null parent, the layout is attached and
     * the parent is returned, so viewId is searched across the whole parent.
     */
    public static View inflateView(int layoutId, ViewGroup parent, int viewId) {
        return LayoutInflater.from(ApplicationDelegate.getContext().getApplicationContext()).inflate(layoutId, parent).findViewById(viewId);
    }

    /**
     * Returns whether the overlay was visible before the call. The lock release, the removal and
     * the cancelling of the pending auto-hide message 5 happen only when both container and
     * overlay exist.
     */
    public final boolean hideInfoView() {
        boolean wasVisible = this.overlayView != null && this.overlayView.getVisibility() == View.VISIBLE;
        if (!(this.container == null || this.overlayView == null)) {
            releaseLock();
            this.overlayView.setVisibility(View.GONE);
            this.container.removeView(this.overlayView);
            this.handler.removeMessages(5);
        }
        return wasVisible;
    }

    /**
     * Does nothing without a live activity. pendingUrl is read when the click happens and passed
     * on unchanged.
     */
    static void openPendingUrl(LevelTempletGameView view) {
        if (view.delegate != null && view.delegate.getActivity() != null) {
            view.delegate.openUrl(view.pendingUrl);
        }
    }

    /**
     * The delegate call is posted to the handler rather than made inside the click callback.
     */
    static void postStarInfo(LevelTempletGameView view, View clickedView) {
        view.handler.post(new LevelTempletGameViewStarInfoTask(view, clickedView));
    }

    public final class MyHandler extends Handler {
        MyHandler() {
        }

        @Override
        public final void handleMessage(Message message) {
            switch (message.what) {
                case 1:
                    // Schedule the follow-up messages after 5 and 10 minutes
                    LevelTempletGameView.this.handler.sendEmptyMessageDelayed(3, 300000);
                    LevelTempletGameView.this.handler.sendEmptyMessageDelayed(4, 600000);
                    return;
                case 2:
                    LevelTempletGameView.this.resetView();
                    // Pause and progress are cleared only after resetView has torn down the UI.
                    LevelTempletGameView.this.paused = false;
                    LevelTempletGameView.this.progress = 0;
                    return;
                case 3:
                    return;
                case 4:
                    return;
                case 5:
                    LevelTempletGameView.this.hideInfoView();
                    return;
                default:
                    return;
            }
        }
    }

    public interface ILevelTempletViewDelegate {
        boolean canShowDialog();

        Activity getActivity();

        void openUrl(String str);

        void showDetailPage(String str);

        void showInfoDialog();

        void showStarInfo(LevelTempletGame.StarInfo starInfo);
    }

    /**
     * Reads pendingUrl when clicked, not when the listener is built, so later changes to it still
     * take effect.
     */
    public static class OpenUrlClickListener implements View.OnClickListener {
        final LevelTempletGameView gameView;

        public OpenUrlClickListener(LevelTempletGameView gameView) {
            this.gameView = gameView;
        }

        @Override
        public void onClick(View view) {
            LevelTempletGameView.openPendingUrl(this.gameView);
        }
    }

    public static class OpenPendingUrlListener implements View.OnClickListener {
        final LevelTempletGameView gameView;

        public OpenPendingUrlListener(LevelTempletGameView gameView) {
            this.gameView = gameView;
        }

        @Override
        public void onClick(View view) {
            LevelTempletGameView.openPendingUrl(this.gameView);
        }
    }

    /**
     * Goes through postStarInfo, so the star info shown is whatever starInfo holds when the posted
     * task runs.
     */
    public static class StarInfoClickListener implements View.OnClickListener {
        final LevelTempletGameView gameView;

        public StarInfoClickListener(LevelTempletGameView gameView) {
            this.gameView = gameView;
        }

        @Override
        public void onClick(View view) {
            LevelTempletGameView.postStarInfo(this.gameView, view);
        }
    }
}
