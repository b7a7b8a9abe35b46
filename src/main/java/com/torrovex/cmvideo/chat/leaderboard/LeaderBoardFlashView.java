/*
 * Shows a leaderboard banner that slides in from the left by its own width, stays for eight
 * seconds (or eight seconds after the marquee ends when the text scrolls) and slides back out. The
 * animating flag and a single pendingText slot serialize the banners. Text that arrives during a
 * cycle is held and shown once the slide-out ends or is cancelled, with later arrivals replacing
 * earlier ones. Detaching cancels both animators and every delayed step on the handler.
 */
package com.torrovex.cmvideo.chat.leaderboard;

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
import android.widget.ImageView;

import com.cmcm.livesdk.R;
import com.ralviria.recordlib.service.util.LogHelper;

public class LeaderBoardFlashView extends FrameLayout {

    /**
     * Animated child. Its width at layout time is the slide distance, and its background follows
     * setBackgroundByRank.
     */
    View flashLayout;
    MarqueeTextView rankText;
    public ImageView anchorLevelBg;

    /**
     * Single slot: if A is showing and B then C arrive, C is shown next and B is dropped. Empty
     * means nothing is queued.
     */
    String pendingText = "";
    private ValueAnimator slideInAnimator;
    ValueAnimator slideOutAnimator;

    OnFlashDismissListener dismissListener;

    /**
     * True from the start of a cycle until its slide-out ends or is cancelled, or until detach.
     */
    boolean animating;
    /**
     * Runs the delayed slide-out steps on the main thread; detach clears all of its callbacks.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    public LeaderBoardFlashView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public LeaderBoardFlashView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LeaderBoardFlashView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_leader_board_flash, this);
        flashLayout = findViewById(R.id.flash_layout);
        rankText = (MarqueeTextView) this.findViewById(R.id.tv_current_rank);
        anchorLevelBg = (ImageView) findViewById(R.id.anchor_level_bg);

        setViewVisible(false);
        setOnClickListener(null);
    }

    public void setOnFlashDismissListener(OnFlashDismissListener flashDismissListener) {
        this.dismissListener = flashDismissListener;
    }

    public void setFlashClickListener(OnClickListener flashClickListener) {
        setOnClickListener(flashClickListener);
    }

    /**
     * Empty text and calls while detached are dropped, not queued. Visibility is switched on
     * before waiting for layout because a GONE view is not laid out and has no width, and the
     * one-shot layout listener then reads the width for the new text. If rankText is null nothing
     * starts and animating stays false.
     */
    public void setFlashText(String text) {
        if (TextUtils.isEmpty(text) || !isAttachedToWindow()) {
            return;
        }
        if (animating) {
            pendingText = text;
            return;
        }
        if (rankText != null) {
            setViewVisible(true);
            animating = true;
            pendingText = "";
            rankText.setText(text);
            flashLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removed on the first callback so each text starts a single slide-in.
                    flashLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    startSlideIn(flashLayout.getWidth());
                }
            });
        }
    }

    /**
     * Only types 1, 2 and 3 change the background; any other value keeps the current one.
     */
    public final void setBackgroundByRank(int rankType) {
        if (flashLayout == null) {
            return;
        }
        switch (rankType) {
            case 1:
                flashLayout.setBackgroundResource(R.drawable.bg_leader_board_marquee_text_popular);
                break;
            case 2:
                flashLayout.setBackgroundResource(R.drawable.bg_leader_board_marquee_text_rising);
                break;
            case 3:
                flashLayout.setBackgroundResource(R.drawable.bg_leader_board_marquee_text_new_star);
                break;
                default:
                    break;
        }
    }

    public final void setViewVisible(boolean show) {
        LogHelper.d("LeaderBoardFlashView", "show = " + show);
        this.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The slide-in is cancelled before the handler is cleared because its end callback also
        // runs on cancel and posts a delayed slide-out, which the clear below then removes.
        if (slideInAnimator != null) {
            slideInAnimator.cancel();
            slideInAnimator = null;
        }
        if (slideOutAnimator != null) {
            slideOutAnimator.cancel();
            slideOutAnimator = null;
        }
        handler.removeCallbacksAndMessages(null);
        animating = false;
    }

    /**
     * offset is the layout width, so at 400 px the view moves from -400 to 0 over 300 ms. The same
     * offset is handed on to the slide-out.
     */
    private void startSlideIn(final int offset) {
        if (slideInAnimator != null) {
            slideInAnimator.cancel();
            slideInAnimator = null;
        }
        slideInAnimator = new ValueAnimator();
        slideInAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        slideInAnimator.setDuration(300);
        slideInAnimator.setFloatValues(-offset, 0);
        slideInAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public final void onAnimationUpdate(ValueAnimator animation) {
                float animatedValue = (float) animation.getAnimatedValue();
                if (flashLayout != null) {
                    flashLayout.setTranslationX(animatedValue);
                }
            }
        });
        slideInAnimator.addListener(new AnimatorListenerAdapter() {
            public final void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Scrolling text stays for eight seconds after its marquee ends; fixed text stays
                // for eight seconds after the slide-in ends.
                if (rankText.isScrollable()) {
                    rankText.restartScroll();
                    rankText.setOnMarqueeListener(new MarqueeTextView.OnMarqueeListener() {
                        public final void onScrollEnd() {
                            handler.postDelayed(new Runnable() {
                                public final void run() {
                                    startSlideOut(offset);
                                }
                            }, 8 * 1000);
                        }
                    });
                } else {
                    handler.postDelayed(new Runnable() {
                        public final void run() {
                            startSlideOut(offset);
                        }
                    }, 8 * 1000);
                }
            }
        });
        slideInAnimator.start();
    }

    /**
     * Moves from 0 to -offset over 300 ms with an accelerating curve, the reverse of the slide-in.
     */
    private void startSlideOut(int offset) {
        if (slideOutAnimator != null) {
            slideOutAnimator.cancel();
            slideOutAnimator = null;
        }
        slideOutAnimator = new ValueAnimator();
        slideOutAnimator.setDuration(300);
        slideOutAnimator.setFloatValues(0, -offset);
        slideOutAnimator.setInterpolator(new AccelerateInterpolator());
        slideOutAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public final void onAnimationUpdate(ValueAnimator animation) {
                float animatedValue = (float) animation.getAnimatedValue();
                if (flashLayout != null) {
                    flashLayout.setTranslationX(animatedValue);
                }
            }
        });
        slideOutAnimator.addListener(new AnimatorListenerAdapter() {
            // Per-animator flag, so one run's cancel does not mute the end handler of a later run.
            boolean cancelled;

            public final void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The end and cancel paths both clear the flag before showing the next text, so
                // the pending text starts a fresh cycle instead of being stored again. Because
                // setFlashText returns early when detached, any pending text is lost after a
                // detach. A cancel also runs this end handler, which leaves the work to the cancel
                // handler.
                if (cancelled) {
                    return;
                }
                animating = false;
                setViewVisible(false);
                if (!TextUtils.isEmpty(pendingText)) {
                    setFlashText(pendingText);
                }
                // The dismiss listener fires after any queued text has already been handed to
                // setFlashText.
                if (dismissListener != null) {
                    dismissListener.onFlashDismiss();
                }
            }

            public final void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                cancelled = true;
                animating = false;
                setViewVisible(false);
                if (!TextUtils.isEmpty(pendingText)) {
                    setFlashText(pendingText);
                }
                if (dismissListener != null) {
                    dismissListener.onFlashDismiss();
                }
            }
        });
        slideOutAnimator.start();
    }

    /**
     * Called once per slide-out that ends or is cancelled.
     */
    public interface OnFlashDismissListener {
        void onFlashDismiss();
    }
}
