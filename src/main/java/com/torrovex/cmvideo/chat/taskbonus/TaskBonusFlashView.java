/*
 * A banner that slides a line of marquee text in from the left, holds it, then slides it back out,
 * keeping at most one further text waiting while it is busy. setFlashText shows the view, sets the
 * text and waits for the next layout pass to learn the banner width. The in-animation then moves
 * the banner from -width to 0 over 300 ms. A text that can scroll is scrolled first and the
 * 8-second hold starts when scrolling ends; otherwise the hold starts at once. When the
 * out-animation ends or is cancelled, the view hides, the busy flag clears and the latest waiting
 * text is shown. onDetachedFromWindow cancels the animators and any posted holds.
 */
package com.torrovex.cmvideo.chat.taskbonus;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;

import com.cmcm.livesdk.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ralviria.recordlib.service.util.LogHelper;
import com.torrovex.cmvideo.chat.leaderboard.MarqueeTextView;

public class TaskBonusFlashView extends FrameLayout {

    private SimpleDraweeView icon;
    View flashLayout;
    MarqueeTextView marqueeText;
    private ValueAnimator inAnimator;
    ValueAnimator outAnimator;
    /**
     * True from the moment setFlashText starts a cycle until the out-animation ends or is
     * cancelled or the view is detached; while it is true, new texts are only stored in
     * pendingText.
     */
    boolean animating;
    /**
     * Only the latest waiting text is kept, e.g. if "A" and then "B" arrive during one cycle, only
     * "B" is shown next.
     */
    String pendingText = "";
    /**
     * Runs the 8-second hold callbacks on the main thread; onDetachedFromWindow drops them with
     * removeCallbacksAndMessages(null).
     */
    Handler handler = new Handler(Looper.getMainLooper());
    OnFlashDismissListener dismissListener;

    public TaskBonusFlashView(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    public TaskBonusFlashView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public TaskBonusFlashView(@NonNull Context context, @Nullable AttributeSet attrs, int
            defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Inflates the layout into this view and starts hidden; setOnClickListener(null) still marks
     * the view clickable, so taps on the banner are consumed with no action.
     */
    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_task_bonus_flash, this);
        icon = (SimpleDraweeView) findViewById(R.id.task_bonus_img);
        marqueeText = (MarqueeTextView) findViewById(R.id.tv_current_rank);
        flashLayout = findViewById(R.id.flash_layout);
        setFlashVisible(false);
        setOnClickListener(null);
    }

    public void setFlashText(String text) {
        // An empty text is ignored and does not replace a waiting text.
        if (TextUtils.isEmpty(text)) {
            return;
        }

        // While a cycle runs, the text waits and is shown once the out-animation finishes or is
        // cancelled.
        if (animating) {
            pendingText = text;
            return;
        }

        // This check comes after the busy test, so a text can still be queued even when
        // marqueeText is null.
        if (marqueeText == null) {
            return;
        }
        setFlashVisible(true);
        animating = true;
        // Cleared here so that the text now being shown is not replayed after this cycle.
        pendingText = "";

        marqueeText.setText(text);
        // The width is only known after layout with the new text; the listener removes itself on
        // its first callback, so it runs once per call.
        flashLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        flashLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        // The width is captured once and used for both slides, e.g. a width of 400
                        // moves the banner from -400 to 0 on the way in and from 0 to -400 on the
                        // way out, fully off the left edge.
                        final int width = flashLayout.getWidth();
                        // A previous in-animator is cancelled before it is replaced, so two
                        // animators never drive the translation at once.
                        if (inAnimator != null) {
                            inAnimator.cancel();
                            inAnimator = null;
                        }
                        inAnimator = new ValueAnimator();
                        inAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                        inAnimator.setDuration(300);
                        inAnimator.setFloatValues(-width, 0f);
                        inAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                float i = (float) animation.getAnimatedValue();
                                if (flashLayout != null) {
                                    flashLayout.setTranslationX(i);
                                }
                            }
                        });
                        inAnimator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                // For a scrollable text, the scroll restarts and the hold waits
                                // for onScrollEnd, so the whole text has been seen before the
                                // countdown begins.
                                if (marqueeText.isScrollable()) {
                                    marqueeText.restartScroll();
                                    marqueeText.setOnMarqueeListener(new MarqueeTextView
                                            .OnMarqueeListener() {
                                        @Override
                                        public void onScrollEnd() {
                                            // Holds the banner on screen for 8000 ms after the
                                            // scroll ends, then slides it out.
                                            handler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Cancelling an earlier out-animator that is still
                                                    // running fires its cancel handler, which clears the
                                                    // flag, hides the view and may replay the waiting
                                                    // text.
                                                    if (outAnimator != null) {
                                                        outAnimator.cancel();
                                                        outAnimator = null;
                                                    }
                                                    outAnimator = new ValueAnimator();
                                                    outAnimator.setDuration(300);
                                                    outAnimator.setFloatValues(0f, -width);
                                                    outAnimator.setInterpolator(new
                                                            AccelerateInterpolator());
                                                    outAnimator.addUpdateListener(new ValueAnimator
                                                            .AnimatorUpdateListener() {
                                                        @Override
                                                        public void onAnimationUpdate
                                                                (ValueAnimator animation) {
                                                            float i = (float) animation
                                                                    .getAnimatedValue();
                                                            if (flashLayout != null) {
                                                                flashLayout.setTranslationX(i);
                                                            }
                                                        }
                                                    });
                                                    outAnimator.addListener(new AnimatorListenerAdapter() {
                                                        // Per-listener flag, so each out-animator tracks
                                                        // only its own cancellation.
                                                        boolean cancelled;

                                                        @Override
                                                        public void onAnimationEnd(Animator animation) {
                                                            super.onAnimationEnd(animation);
                                                            // Both end and cancel free the view for the next
                                                            // text; a cancel here also triggers this end
                                                            // handler, which then leaves the work to the
                                                            // cancel handler.
                                                            if (cancelled) {
                                                                return;
                                                            }
                                                            // The flag is cleared before the replay, because
                                                            // otherwise setFlashText would only queue the
                                                            // waiting text again instead of starting a new
                                                            // cycle.
                                                            animating = false;
                                                            setFlashVisible(false);
                                                            // Showing the waiting text makes the view visible
                                                            // again right after the hide above.
                                                            if (!TextUtils.isEmpty(pendingText)) {
                                                                setFlashText(pendingText);
                                                            }
                                                            if (dismissListener != null) {
                                                                OnFlashDismissListener listener = dismissListener;
                                                            }
                                                        }

                                                        @Override
                                                        public void onAnimationCancel(Animator animation) {
                                                            super.onAnimationCancel(animation);
                                                            // Set first so that the end callback that follows a
                                                            // cancel returns early and the replay runs only
                                                            // once.
                                                            cancelled = true;
                                                            animating = false;
                                                            setFlashVisible(false);
                                                            if (!TextUtils.isEmpty(pendingText)) {
                                                                setFlashText(pendingText);
                                                            }
                                                            if (dismissListener != null) {
                                                                OnFlashDismissListener listener = dismissListener;
                                                            }
                                                        }
                                                    });
                                                    outAnimator.start();
                                                }
                                            }, 8000);
                                        }
                                    });
                                } else {
                                    // For a text that fits without scrolling, the 8-second hold
                                    // starts right after the slide-in, and the slide-out is the
                                    // same as in the scrolling branch.
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Any earlier out-animator is cancelled first; as
                                            // above, its cancel handler may replay the waiting
                                            // text.
                                            if (outAnimator != null) {
                                                outAnimator.cancel();
                                                outAnimator = null;
                                            }
                                            outAnimator = new ValueAnimator();
                                            outAnimator.setDuration(300);
                                            outAnimator.setFloatValues(0f, -width);
                                            outAnimator.setInterpolator(new AccelerateInterpolator());
                                            outAnimator.addUpdateListener(new ValueAnimator
                                                    .AnimatorUpdateListener() {
                                                @Override
                                                public void onAnimationUpdate(ValueAnimator animation) {
                                                    float i = (float) animation.getAnimatedValue();
                                                    if (flashLayout != null) {
                                                        flashLayout.setTranslationX(i);
                                                    }
                                                }
                                            });
                                            outAnimator.addListener(new AnimatorListenerAdapter() {
                                                boolean cancelled;

                                                @Override
                                                public void onAnimationEnd(Animator animation) {
                                                    super.onAnimationEnd(animation);
                                                    // The same guard as in the scrolling branch: after a
                                                    // cancel, the cancel handler has already done the
                                                    // cleanup.
                                                    if (cancelled) {
                                                        return;
                                                    }
                                                    // Clears the flag before replaying, for the same
                                                    // reason as in the scrolling branch.
                                                    animating = false;
                                                    setFlashVisible(false);
                                                    if (!TextUtils.isEmpty(pendingText)) {
                                                        setFlashText(pendingText);
                                                    }
                                                    if (dismissListener != null) {
                                                        OnFlashDismissListener listener = dismissListener;
                                                    }
                                                }

                                                @Override
                                                public void onAnimationCancel(Animator animation) {
                                                    super.onAnimationCancel(animation);
                                                    // Marks the cancel before the end callback runs, so
                                                    // that the callback skips its duplicate work.
                                                    cancelled = true;
                                                    animating = false;
                                                    setFlashVisible(false);
                                                    if (!TextUtils.isEmpty(pendingText)) {
                                                        setFlashText(pendingText);
                                                    }
                                                    if (dismissListener != null) {
                                                        OnFlashDismissListener listener = dismissListener;
                                                    }
                                                }
                                            });
                                            outAnimator.start();
                                        }
                                    }, 8000);
                                }
                            }
                        });
                        // The slide starts from -width; flashLayout's translation is set only by
                        // the update listeners.
                        inAnimator.start();
                    }
                });
    }

    /**
     * The text is stored in pendingText before setFlashText runs. During a cycle it therefore
     * waits to be shown; when idle, setFlashText clears it again as it shows the text. An empty
     * text empties pendingText, dropping any text that was waiting.
     */
    public final void setBanner(String text, String url) {
        if (icon == null) {
            return;
        }
        icon.setVisibility(View.VISIBLE);
        // The icon is shown and loaded even when the text is empty and no flash starts.
        icon.setImageURI(url);
        pendingText = text;
        // Applies the task-bonus background to the sliding layout on every call.
        flashLayout.setBackgroundResource(R.drawable.bg_leader_board_marque_text_taskbonus);
        if (!TextUtils.isEmpty(text)) {
            setFlashText(text);
        }
    }

    public interface OnFlashDismissListener {
    }

    /**
     * GONE rather than INVISIBLE, so the hidden banner takes up no layout space.
     */
    public final void setFlashVisible(boolean show) {
        LogHelper.d("LeaderBoardFlashView", "show = " + show);
        setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Cancelling an animator also runs its end or cancel handlers, which can post a new hold
        // or replay pendingText. The posted callbacks are therefore removed only after both
        // cancels.
        if (inAnimator != null) {
            inAnimator.cancel();
            inAnimator = null;
        }
        if (outAnimator != null) {
            outAnimator.cancel();
            outAnimator = null;
        }
        handler.removeCallbacksAndMessages(null);
        // Set last so that the flag ends false even if a cancel handler above replayed the waiting
        // text and set it again.
        animating = false;
    }
}
