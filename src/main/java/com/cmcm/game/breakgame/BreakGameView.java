/*
 * Shows the break game overlay inside a parent view: an icon for the current level, a progress bar
 * and a text label. BreakGameManager creates it and calls onShow once with the game data. As
 * pushes arrive, the manager writes curLife and level directly and calls updateProgress,
 * updateImages and onFinished. Progress is drawn per level against the static cumulative limits in
 * BreakGameManager, so those limits must be set before any draw. Taps on the layout go back
 * through the delegate.
 */
package com.cmcm.game.breakgame;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.livesdk.R;
import com.cmcm.view.FrescoImageWarpper;

import java.util.Locale;

public class BreakGameView {

    /**
     * Receives layout taps. BreakGameManager.stop() nulls it, after which taps do nothing.
     */
    IBreakGameViewDelegate delegate;

    ViewGroup parent;

    /**
     * 當前等級：1 2 3
     */
    int level;
    /**
     * 是否顯示動畫在遊戲完成時
     */
    boolean endShow;
    /**
     * 遊戲是否已結束
     */
    boolean finished = false;
    /**
     * 當前血量
     */
    int curLife;

    String icon1Url;
    String icon2Url;
    String icon3Url;

    ViewGroup layout;
    FrescoImageWarpper image;
    ProgressBar progressBar;
    TextView progressText;

    public BreakGameView(ViewGroup parent, IBreakGameViewDelegate delegate) {
        super();
        this.parent = parent;
        this.delegate = delegate;
    }

    public void onShow(String icon1, String icon2, String icon3, boolean endShow, int curLife, int level) {
        this.curLife = curLife;
        this.level = level;
        this.endShow = endShow;
        icon1Url = icon1;
        icon2Url = icon2;
        icon3Url = icon3;
        if (parent != null) {
            // Inflating with parent as root attaches the layout to the parent and returns the
            // parent, so the child views are looked up from it.
            View view = LayoutInflater.from(ApplicationDelegate.getContext().getApplicationContext()).inflate(R.layout.breakgame_anim_layout, parent);
            layout = (ViewGroup) view.findViewById(R.id.break_view_layout);
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (delegate != null)
                        delegate.onDetailClicked();
                }
            });
            image = (FrescoImageWarpper) view.findViewById(R.id.breakgame_iv);
            progressBar = (ProgressBar) view.findViewById(R.id.breakgame_progress);
            progressText = (TextView) view.findViewById(R.id.breakgame_progress_text);
            if (layout != null) {
                layout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                updateImages();
                // A game already at or past the last limit, or already finished, opens in its end
                // state. The layout stays only if endShow is set, and the bar is hidden.
                if (this.curLife >= BreakGameManager.level3Limit || finished) {
                    finished = true;
                    layout.setVisibility(this.endShow ? View.VISIBLE : View.GONE);
                    progressBar.setVisibility(View.INVISIBLE);
                }
                updateProgress();
            }
        }
    }

    /**
     * Marks the game over so BreakGameManager stops changing level images. With endShow the layout
     * stays visible; otherwise it disappears.
     */
    public void onFinished(boolean endShow) {
        finished = true;
        this.endShow = endShow;
        if (layout != null) {
            if (endShow) {
                layout.setVisibility(View.VISIBLE);
            } else {
                layout.setVisibility(View.GONE);
            }
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.INVISIBLE);
            updateProgress();
        }
    }

    /*按等级显示对应icon*/
    final void updateImages() {
        if (image == null)
            return;
        // Any level outside 1 to 3 falls back to the first icon, and each case passes the same
        // watermark drawable.
        switch (level) {
            case 1:
                image.displayImage(icon1Url, R.drawable.calvatra_watermark, null);
                break;
            case 2:
                image.displayImage(icon2Url, R.drawable.calvatra_watermark, null);
                break;
            case 3:
                image.displayImage(icon3Url, R.drawable.calvatra_watermark, null);
                break;
            default:
                image.displayImage(icon1Url, R.drawable.calvatra_watermark, null);
                break;
        }
    }

    /**
     * Turns total health into progress within the current level using the cumulative limits. With
     * 500/1500/4500, curLife 800 at level 2 gives 300 of 1000, and 300 at level 1 gives 300 of
     * 500.
     */
    final void updateProgress() {
        if (progressBar == null || progressText == null)
            return;
        int currentProgress = curLife;
        ViewGroup.LayoutParams lp = progressBar.getLayoutParams();
        if (level == 1) {
            lp.width = DimenUtils.dpToPx(60);
            progressBar.setLayoutParams(lp);
            progressBar.setProgressDrawable(progressBar.getResources().getDrawable(R.drawable.templet_lv1_progress));
            progressBar.setMax(BreakGameManager.level1Limit);
            // Clamped so that health beyond the first limit shows a full bar.
            if (currentProgress > BreakGameManager.level1Limit)
                currentProgress = BreakGameManager.level1Limit;
            progressBar.setProgress(currentProgress);
        } else if (level == 2) {
            lp.width = DimenUtils.dpToPx(60);
            progressBar.setLayoutParams(lp);
            progressBar.setProgressDrawable(progressBar.getResources().getDrawable(R.drawable.templet_lv1_progress));
            progressBar.setMax(BreakGameManager.level2Limit - BreakGameManager.level1Limit);
            // Health below the level's lower bound shows an empty bar rather than a negative
            // value.
            if (currentProgress < BreakGameManager.level1Limit) {
                currentProgress = 0;
            } else {
                currentProgress = currentProgress - BreakGameManager.level1Limit;
            }
            progressBar.setProgress(currentProgress);
        } else if (level == 3) {
            lp.width = DimenUtils.dpToPx(60);
            progressBar.setLayoutParams(lp);
            progressBar.setProgressDrawable(progressBar.getResources().getDrawable(R.drawable.templet_lv1_progress));
            progressBar.setMax(BreakGameManager.level3Limit - BreakGameManager.level2Limit);
            if (currentProgress < BreakGameManager.level2Limit) {
                currentProgress = 0;
            } else if (currentProgress >= BreakGameManager.level3Limit) {
                currentProgress = currentProgress - BreakGameManager.level3Limit;
                progressBar.setVisibility(View.INVISIBLE);
            } else {
                currentProgress = currentProgress - BreakGameManager.level2Limit;
            }
            progressBar.setProgress(currentProgress);
        } else {// default to level 1
            lp.width = DimenUtils.dpToPx(67);
            progressBar.setLayoutParams(lp);
            progressBar.setProgressDrawable(progressBar.getResources().getDrawable(R.drawable.templet_lv1_progress));
            progressBar.setMax(BreakGameManager.level1Limit);
            if (currentProgress > BreakGameManager.level1Limit)
                currentProgress = BreakGameManager.level1Limit;
            progressBar.setProgress(currentProgress);
        }
        // The label reads the bar's own values after ProgressBar clamps progress to 0..max, for
        // example "Lv.2   300/1000".
        progressText.setText("Lv." + this.level + "   " + String.format(Locale.US, "%d/%d", progressBar.getProgress(), progressBar.getMax()));
        // The label shows and hides together with the bar.
        progressText.setVisibility(progressBar.getVisibility());
    }

    public interface IBreakGameViewDelegate {
        void onDetailClicked();
    }
}
