/*
 * Draws a bottom bar with a follow button on the left and a message button on the right, whose
 * widths trade places in an animation each time the follow button is tapped. init inflates the
 * layout and then has to run computeWidths before createAnimators, because each ValueAnimator
 * captures its width values when it is built. A follow tap cancels all four animators, flips the
 * following flag and starts a follow/message pair. The end listeners of that pair call
 * setFollowStatus and setMessageStatus to fix the final size, position, background, icon and hint
 * visibility. Both taps notify the optional OnAnchorBottomListener.
 */
package com.cmcm.user.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cm.util.PostALGDataUtil;
import com.cmcm.BloodEyeApplication;
import com.cmcm.live.utils.DimenUtils;
import com.live.royal.R;

public class AnchorBottomLayout extends FrameLayout {
    private Context context = null;
    private ViewGroup root = null;
    private ViewGroup followLayout = null;
    private ViewGroup messageLayout = null;
    private ImageView followIcon = null;
    private ImageView messageIcon = null;
    private TextView followText = null;
    private TextView messageHint = null;

    /**
     * Pixel widths of the two buttons in each state, all taken from one base. Each follow width
     * plus the opposite message width adds up to the base, which leaves a gap of about 10dp
     * between the buttons at rest.
     */
    private int notFollowWidth;
    private int followWidth;
    private int messageWidth;
    private int messageIdleWidth;

    /**
     * Despite the names, followExpandAnimator narrows the follow button from 25/33 to 12/33 of the
     * base while messageExpandAnimator widens the message button from 8/33 to 21/33. The collapse
     * pair runs the reverse. They are started only in pairs, from the follow tap.
     */
    private ValueAnimator followExpandAnimator = null;
    private ValueAnimator followCollapseAnimator = null;
    private ValueAnimator messageCollapseAnimator = null;
    private ValueAnimator messageExpandAnimator = null;

    /**
     * Flipped on each follow tap and overwritten by setFollowStatus, which the follow animators'
     * end listeners call with their target state.
     */
    private boolean following = false;

    /**
     * Optional; both click handlers check it for null before calling it.
     */
    private OnAnchorBottomListener listener = null;

    public AnchorBottomLayout(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public AnchorBottomLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    public AnchorBottomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private void init() {
        // Inflated without a parent, so the XML root's own layout_ attributes are not applied and
        // addView gives it this FrameLayout's default params.
        root = (ViewGroup) LayoutInflater.from(context).inflate(
                R.layout.layout_anchor_bottom, null);

        followLayout = (ViewGroup) root.findViewById(R.id.layout_follow);
        messageLayout = (ViewGroup) root.findViewById(R.id.layout_message);
        followIcon = (ImageView) root.findViewById(R.id.img_follow);
        messageIcon = (ImageView) root.findViewById(R.id.img_message);
        followText = (TextView) root.findViewById(R.id.txt_follow_status_hint);
        messageHint = (TextView) root.findViewById(R.id.txt_message_hint);

        addView(root);

        // Widths must be set first because ValueAnimator.ofInt copies its start and end values at
        // creation. With the order reversed, every animator would run from 0 to 0.
        computeWidths();
        createAnimators();

        followLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Running animators are cancelled (their end state applied) before the state flips,
                // so a second tap during an animation starts the reverse pair from a settled layout.
                followExpandAnimator.cancel();
                followCollapseAnimator.cancel();
                messageExpandAnimator.cancel();
                messageCollapseAnimator.cancel();
                // Flipped only after the cancels. While an animation is still running, cancelling
                // it reaches its end listener, which rewrites following through setFollowStatus
                // and would undo a toggle made earlier.
                following = !following;

                // The shrinking button always uses the 250 ms linear animator and the growing one
                // the 500 ms decelerating animator, in both directions.
                if (following) {
                    followExpandAnimator.start();
                    messageExpandAnimator.start();
                } else {
                    followCollapseAnimator.start();
                    messageCollapseAnimator.start();
                }

                // Called on every follow tap, right after the animations start and before their
                // end listeners have settled the final state.
                if (null != listener) {
                    listener.onReplay();
                }


                PostALGDataUtil.postFunctionActive(4014);
            }
        });

        messageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The message tap only notifies and reports; it changes no width or follow state.
                if (null != listener) {
                    listener.onReplay2();
                }
                PostALGDataUtil.postFunctionActive(4015);
            }
        });
    }

    private void computeWidths() {
        // The base is BloodEyeApplication.cachedTime cast to int and used as pixels, minus 30dp
        // for the three 10dp gaps: left edge, between the buttons, and right edge. Multiplying
        // before dividing keeps integer precision. With a base of 990, notFollowWidth is 750,
        // followWidth 360, messageWidth 630 and messageIdleWidth 240, so 750 + 240 and 360 + 630
        // both give 990.
        notFollowWidth = ((int) BloodEyeApplication.cachedTime - DimenUtils.dpToPx(30.0F)) * 25 / 33;
        followWidth = ((int) BloodEyeApplication.cachedTime - DimenUtils.dpToPx(30.0F)) * 4 / 11;
        messageWidth = ((int) BloodEyeApplication.cachedTime - DimenUtils.dpToPx(30.0F)) * 7 / 11;
        messageIdleWidth = ((int) BloodEyeApplication.cachedTime - DimenUtils.dpToPx(30.0F)) * 8 / 33;
    }

    private void createAnimators() {
        followExpandAnimator = ValueAnimator.ofInt(notFollowWidth, followWidth);
        followExpandAnimator.setDuration(250);
        followExpandAnimator
                .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // Each frame installs fresh FrameLayout.LayoutParams with the animated
                        // width and a fixed 36dp height, and pins x at 10dp so the follow button
                        // stays on the left edge.
                        followLayout.setX(DimenUtils.dpToPx(10.0F));
                        followLayout
                                .setLayoutParams(new android.widget.FrameLayout.LayoutParams(
                                                (int) animation.getAnimatedValue(),
                                                DimenUtils.dpToPx(36.0F)
                                        )

                                );
                    }
                });
        followExpandAnimator.setInterpolator(new LinearInterpolator());
        followExpandAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The hint appears as soon as the follow button starts narrowing;
                // setMessageStatus(true) shows it again when the message expansion ends.
                messageHint.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Applies the followed width, background, icon and text, and sets following to
                // true.
                setFollowStatus(true);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        followCollapseAnimator = ValueAnimator.ofInt(followWidth, notFollowWidth);
        followCollapseAnimator.setDuration(500);
        followCollapseAnimator
                .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        followLayout.setX(DimenUtils.dpToPx(10.0F));
                        followLayout
                                .setLayoutParams(new android.widget.FrameLayout.LayoutParams(
                                                (int) animation.getAnimatedValue(),
                                                DimenUtils.dpToPx(36.0F)
                                        )

                                );
                    }
                });
        followCollapseAnimator.setInterpolator(new DecelerateInterpolator());
        followCollapseAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Hidden at the start so the hint is gone while the message button shrinks.
                messageHint.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                setFollowStatus(false);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        messageCollapseAnimator = ValueAnimator.ofInt(messageWidth, messageIdleWidth);
        messageCollapseAnimator.setDuration(250);
        messageCollapseAnimator
                .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        messageLayout
                                .setLayoutParams(new android.widget.FrameLayout.LayoutParams(
                                                (int) animation.getAnimatedValue(),
                                                DimenUtils.dpToPx(36.0F)
                                        )

                                );
                        // x is recomputed from the animated width so the right edge stays 10dp
                        // from cachedTime. With cachedTime 1080, 10dp as 30px and a width of 240,
                        // x is 810 and the right edge is 1050.
                        messageLayout.setX(BloodEyeApplication.cachedTime
                                - DimenUtils.dpToPx(10.0F)
                                - (int) animation.getAnimatedValue()
                        );
                    }
                });
        messageCollapseAnimator.setInterpolator(new LinearInterpolator());
        messageCollapseAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                setMessageStatus(false);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        messageExpandAnimator = ValueAnimator.ofInt(messageIdleWidth, messageWidth);
        messageExpandAnimator.setDuration(500);
        messageExpandAnimator
                .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        messageLayout
                                .setLayoutParams(new android.widget.FrameLayout.LayoutParams(
                                                (int) animation.getAnimatedValue(),
                                                DimenUtils.dpToPx(36.0F)
                                        )

                                );
                        messageLayout.setX(BloodEyeApplication.cachedTime
                                - DimenUtils.dpToPx(10.0F)
                                - (int) animation.getAnimatedValue()
                        );
                    }
                });
        messageExpandAnimator.setInterpolator(new DecelerateInterpolator());
        messageExpandAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Fixes the full message width, matching the hint that followExpandAnimator made
                // visible at its start.
                setMessageStatus(true);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    /**
     * Applies a follow state without animation, using the same width, x and 36dp height the follow
     * animators end on, then swaps background, icon and text. It leaves the message button alone;
     * the animated path pairs it with setMessageStatus of the same value.
     */
    public void setFollowStatus(boolean following) {
        this.following = following;

        if (following) {
            followLayout.setLayoutParams(new android.widget.FrameLayout.LayoutParams(
                            followWidth,
                            DimenUtils.dpToPx(36.0F)
                    )

            );
            followLayout.setX(DimenUtils.dpToPx(10.0F));
            followLayout
                    .setBackgroundResource(R.drawable.bg_btn_following_anchor_page);
            followIcon.setImageResource(R.drawable.icon_following);
            followText.setText(R.string.following);
        } else {
            followLayout.setLayoutParams(new android.widget.FrameLayout.LayoutParams(
                            notFollowWidth,
                            DimenUtils.dpToPx(36.0F)
                    )

            );
            followLayout.setX(DimenUtils.dpToPx(10.0F));
            followLayout
                    .setBackgroundResource(R.drawable.bg_btn_not_follow_anchor_page);
            followIcon.setImageResource(R.drawable.follow_new);
            followText.setText(R.string.anchor_follow);
        }
    }

    /**
     * Sizes the message button to messageWidth when expanded or messageIdleWidth otherwise, keeps
     * it 10dp from the right, and shows the hint only when expanded.
     */
    public void setMessageStatus(boolean expand) {
        if (expand) {
            messageLayout.setLayoutParams(new android.widget.FrameLayout.LayoutParams(
                            messageWidth,
                            DimenUtils.dpToPx(36.0F)
                    )

            );
            messageLayout.setX(BloodEyeApplication.cachedTime - DimenUtils.dpToPx(10.0F) - messageWidth);
            messageHint.setVisibility(View.VISIBLE);
        } else {
            messageLayout.setLayoutParams(new android.widget.FrameLayout.LayoutParams(
                            messageIdleWidth,
                            DimenUtils.dpToPx(36.0F)
                    )

            );
            messageLayout.setX(BloodEyeApplication.cachedTime - DimenUtils.dpToPx(10.0F) - messageIdleWidth);
            messageHint.setVisibility(View.GONE);
        }
    }

    public void setOnAnchorBottomListener(OnAnchorBottomListener listener) {
        this.listener = listener;
    }

    /**
     * onReplay fires on each follow tap and onReplay2 on each message tap.
     */
    public static interface OnAnchorBottomListener {
        void onReplay2();
        void onReplay();
    }

}
