/*
 * Shows a stacked row of avatars from a list of VideoDataInfo entries and advances it in step with
 * a FeatureGameBanner. setData puts the children of imageRoot back into their resting margins and
 * fills the top three views from the start of the list. setBanner installs a move listener that
 * reloads the three views around the new position and runs a short slide. When the slide ends, the
 * topmost child is removed and reinserted at the bottom of imageRoot, so the views rotate instead
 * of being rebuilt. Both paths address three children by index and share the animator field, so a
 * running slide is cancelled before either path touches the views.
 */
package com.cmcm.widget.banner;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.livesdk.R;
import com.cmcm.util.LanguageUtil;
import com.cmcm.widget.gamebanner.FeatureGameBanner;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * avatar indicator
 */

public class AvatarIndicator extends FrameLayout {

    /**
     * Container of the avatar views; its last child is drawn on top and is the one that slides
     * away, and getImageView(0) returns it.
     */
    RelativeLayout imageRoot;

    private Context context;

    private FeatureGameBanner banner;
    private FeatureGameBanner.OnMoveListener moveListener;
    /**
     * The slide that is currently running, or null; kept so that a new move or a new data set can
     * cancel it first.
     */
    ValueAnimator animator;
    /**
     * Starts empty, so the move listener returns early until setData supplies a non-empty list;
     * setData stores the caller's list reference.
     */
    List<VideoDataInfo> data = new ArrayList<>();
    /**
     * Gap between stacked avatars in pixels, converted from 10dp; also the distance the second
     * view shifts during a slide.
     */
    int margin = DimenUtils.dpToPx(10.0f);

    public AvatarIndicator(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public AvatarIndicator(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AvatarIndicator(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Inflates the avatar layout into this frame and looks up its image_root container; every
     * constructor calls this before anything else runs.
     */
    private void initView(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.layout_indicator_avatar, this);
        imageRoot = (RelativeLayout) findViewById(R.id.image_root);
    }

    /**
     * A null banner makes this return without changes.
     */
    public void setBanner(FeatureGameBanner banner) {
        if (banner == null) {
            return;
        }
        this.banner = banner;
        moveListener = new FeatureGameBanner.OnMoveListener() {
            @Override
            public void onMove(int position) {
                // Called with the banner's new position, which must be a valid index into data,
                // since data.get(position) is read without a bounds check.
                if(data == null || data.isEmpty()) {
                    return;
                }
                // Cancelling fires onAnimationEnd, which rotates the top view to the bottom, so
                // the child indices read below refer to the stack after that rotation.
                if(animator != null && animator.isRunning()) {
                    animator.cancel();
                    animator = null;
                }
                int count = imageRoot.getChildCount();
                // The topmost child keeps its previous image when position is 0 because there is
                // no earlier entry; position 0 fills only the middle with data[0] and the bottom
                // with data[1].
                SimpleDraweeView leftView = (SimpleDraweeView) imageRoot.getChildAt(count - 1);
                int left = position - 1;
                if(left >= 0) {
                    leftView.setImageURI(data.get(left).uface, 0);
                }
                SimpleDraweeView middleView = (SimpleDraweeView) imageRoot.getChildAt(count - 2);
                middleView.setImageURI(data.get(position).uface, 0);
                // Child 0 is the bottom of the stack and shows the next entry, wrapping to the
                // first: with 4 entries and position 3 it shows data[0].
                SimpleDraweeView rightView = (SimpleDraweeView) imageRoot.getChildAt(0);
                int right = position + 1;
                if(right < data.size()) {
                    rightView.setImageURI(data.get(right).uface, 0);
                } else {
                    rightView.setImageURI(data.get(0).uface, 0);
                }
                // A 100ms linear run from 0 to 1 drives the slide; the update listener below turns
                // the fraction into pixel offsets.
                animator = ValueAnimator.ofFloat(0, 1.0f);
                animator.setDuration(100);
                animator.setInterpolator(new LinearInterpolator());
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        float value = (float) valueAnimator.getAnimatedValue();
                        int childCount = imageRoot.getChildCount();
                        SimpleDraweeView v = (SimpleDraweeView) imageRoot.getChildAt(childCount - 1);
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
                        // The starting frame is skipped, so no offset is applied before the slide
                        // moves.
                        if(value == 0) {
                            return;
                        }
                        // The top view travels up to 150 px to the left, 75 px at value 0.5. One
                        // margin more is added in RTL when the view has no right margin, and in
                        // LTR when it has a left margin.
                        float dx = 150 * value;
                        if(LanguageUtil.isRtlLayout()) {
                            if(layoutParams.rightMargin == 0) {
                                dx = dx + margin;
                            }
                        } else {
                            if(layoutParams.leftMargin > 0) {
                                dx = dx + margin;
                            }
                        }
                        v.setTranslationX(-dx);
                        // The next view follows by at most one margin; with a 30 px margin it has
                        // moved 15 px at value 0.5. Its cover overlay is cleared because it is
                        // about to become the top view.
                        float right = margin * value;
                        if(right < 100) {
                            SimpleDraweeView v2 = (SimpleDraweeView) imageRoot.getChildAt(childCount - 2);
                            v2.getHierarchy().setOverlayImage(null);
                            v2.setTranslationX(-right);
                        }
                    }
                });
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationCancel(Animator animation) {
                        super.onAnimationCancel(animation);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Cancellation also ends here, so this rotation runs whether the slide
                        // finished or was cut short.
                        int childCount = imageRoot.getChildCount();
                        SimpleDraweeView v = (SimpleDraweeView) imageRoot.getChildAt(childCount - 1);
                        // In RTL the right margin is cleared before the move, so at the bottom the
                        // view carries only the left margin set below.
                        if(LanguageUtil.isRtlLayout()) {
                            RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) v.getLayoutParams();
                            layoutParams1.rightMargin = 0;
                            v.setLayoutParams(layoutParams1);
                        }
                        // Removing the view and re-adding it at index 0 sends it to the bottom of
                        // the z-order; the former second view becomes the last child and therefore
                        // the new top.
                        imageRoot.removeView(v);
                        v.setTranslationX(0);
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
                        layoutParams.leftMargin = margin;
                        v.setLayoutParams(layoutParams);
                        imageRoot.addView(v, 0);
                        // Views below the top carry the cover drawable as an overlay; the slide
                        // clears it once a view is next in line.
                        v.getHierarchy().setOverlayImage(getResources().getDrawable(R.drawable.cover_drawable));
                        v.setVisibility(VISIBLE);
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                    }
                });
                animator.start();
            }
        };
        banner.setListener(moveListener);
    }

    /**
     * Null or empty lists are ignored, so the previous avatars and data stay in place.
     */
    public void setData(List<VideoDataInfo> data) {
        if(data == null || data.isEmpty()) {
            return;
        }
        // Cancelling runs onAnimationEnd, so the rotation completes before the reset below.
        if(animator != null && animator.isRunning()) {
            animator.cancel();
            animator = null;
        }
        // Restores the resting layout: the top view gets no margins, the two below it a left
        // margin of one margin, and all translations return to 0. Each view is removed and
        // re-added at its own index, so the stacking order stays the same; addView at index 2
        // needs the other two children present.
        if(imageRoot != null) {
            int count = imageRoot.getChildCount();
            SimpleDraweeView rightView = (SimpleDraweeView) imageRoot.getChildAt(count - 1);
            RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) rightView.getLayoutParams();
            rightView.setTranslationX(0);
            imageRoot.removeView(rightView);
            params1.setMargins(0, 0, 0, 0);
            rightView.setLayoutParams(params1);
            imageRoot.addView(rightView, 2);
            rightView.setVisibility(VISIBLE);

            SimpleDraweeView middleView = (SimpleDraweeView) imageRoot.getChildAt(count - 2);
            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) middleView.getLayoutParams();
            middleView.setTranslationX(0);
            imageRoot.removeView(middleView);
            params2.setMargins(margin, 0, 0, 0);
            middleView.setLayoutParams(params2);
            imageRoot.addView(middleView, 1);
            middleView.setVisibility(VISIBLE);

            SimpleDraweeView leftView = (SimpleDraweeView) imageRoot.getChildAt(0);
            RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) leftView.getLayoutParams();
            leftView.setTranslationX(0);
            imageRoot.removeView(leftView);
            params3.setMargins(margin, 0, 0, 0);
            leftView.setLayoutParams(params3);
            imageRoot.addView(leftView, 0);
            leftView.setVisibility(VISIBLE);
        }

        this.data = data;
        // With one entry only the top view shows it and the two below are hidden; the reset above
        // makes them visible again on the next call.
        if(this.data.size() == 1) {
            for(int i = 0; i < 3; i++) {
                SimpleDraweeView imageView = getImageView(i);
                if(imageView == null) {
                    continue;
                }
                if(i > 0) {
                    imageView.setVisibility(INVISIBLE);
                } else {
                    imageView.setImageURI(this.data.get(0).uface, 0);
                }
            }
        } else if(this.data.size() == 2) {
            SimpleDraweeView imageView1 = getImageView(0);
            if(imageView1 != null) {
                imageView1.setImageURI(this.data.get(0).uface, 0);
            }
            SimpleDraweeView imageView2 = getImageView(1);
            if(imageView2 != null) {
                imageView2.setImageURI(this.data.get(1).uface, 0);
            }
            SimpleDraweeView imageView3 = getImageView(2);
            if(imageView3 != null) {
                imageView3.setImageURI(this.data.get(0).uface, 0);
            }
        } else {
            // Three or more entries fill the three views in list order from the top; later entries
            // are loaded only when the banner moves.
            for(int i = 0; i < this.data.size() && i <= 2; i++) {
                SimpleDraweeView imageView = getImageView(i);
                if(imageView == null) {
                    continue;
                }
                imageView.setImageURI(this.data.get(i).uface, 0);
            }
        }
        /**
         * in RTL layouts the first avatar gets a right margin
         */
        SimpleDraweeView imageView = getImageView(0);
        // A newly built 47dp square params object starts with zero margins, so the check passes
        // and its right margin becomes one margin; only in RTL does it replace the top view's
        // params.
        RelativeLayout.LayoutParams layoutParams
                = new RelativeLayout.LayoutParams(DimenUtils.dpToPx(47.0f), DimenUtils.dpToPx(47.0f));
        if(layoutParams.leftMargin == 0 && layoutParams.rightMargin == 0) {
            layoutParams.rightMargin = margin;
            if(imageView != null && LanguageUtil.isRtlLayout()) {
                imageView.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Index 0 maps to the last child, the top of the stack, and index 2 to the third from the end;
     * returns null when imageRoot is null.
     */
    private SimpleDraweeView getImageView(int index) {
        if(imageRoot != null) {
            int count = imageRoot.getChildCount() - 1;
            return (SimpleDraweeView) imageRoot.getChildAt(count - index);
        }
        return null;
    }
}
