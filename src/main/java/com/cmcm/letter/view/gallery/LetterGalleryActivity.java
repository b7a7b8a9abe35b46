/*
 * Full-screen gallery for chat messages. A caller fills the static browserConfig with the message
 * list, start index, indicator style and optional custom view, then starts the activity, which
 * finishes at once if no config is present. onCreate wires a ViewPager whose adapter builds a
 * picture or video fragment per message, a page listener that keeps the "n/total" text current,
 * and a gesture view whose swipe callbacks fade the black background, hide overlays while
 * dragging, restore them on cancel and finish on dismissal. The weak activityRef lets pages call
 * onClose for the same dismiss animation as Back, and onDestroy clears both statics, so each
 * launch needs a fresh config.
 */
package com.cmcm.letter.view.gallery;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.letter.message.rong.MessageTools;
import com.cmcm.letter.view.chat.LetterChatInfo;
import com.cmcm.letter.view.gallery.model.ImageBrowserConfig;
import com.cmcm.letter.view.gallery.utils.StatusBarUtil;
import com.cmcm.letter.view.gallery.view.CircleIndicator;
import com.cmcm.letter.view.gallery.view.LetterGestureView;
import com.cmcm.shortvideo.presenter.VidInfo;
import com.cmcm.view.CustomViewPager;
import com.live.royal.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import android.support.v4.view.ViewPager;

public class LetterGalleryActivity extends BaseActivity {
    /**
     * Set by the launcher before the activity starts and read in onCreate and by the swipe
     * callbacks, which null-check it because onDestroy clears it.
     */
    public static ImageBrowserConfig browserConfig;
    /**
     * Weak so this static does not keep a destroyed activity alive; onClose reads it for fragments
     * that hold no activity reference.
     */
    private static WeakReference<LetterGalleryActivity> activityRef;
    private static final String TAG8 = "LetterGalleryActivity";
    RelativeLayout backgroundLayout;
    RelativeLayout indicatorLayout;
    TextView numberIndicator;
    private CustomViewPager viewPager;
    private LetterGestureView gestureView;
    private CircleIndicator circleIndicator;
    LinearLayout customViewContainer;
    ArrayList<LetterChatInfo> chatInfos;
    int position;
    private ImageBrowserConfig.IndicatorType indicatorType;
    private ImagePagerAdapter pagerAdapter;
    private Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setTransparentStatusBar(this);
        setContentView(R.layout.activity_mnimage_browser);
        activityRef = new WeakReference<>(this);
        this.context = this;
        // Without a config there is no message list to page through, so the activity closes before
        // touching any view.
        if(browserConfig == null) {
            this.finish();
        } else {
            this.viewPager = (CustomViewPager)this.findViewById(R.id.viewPagerBrowser);
            this.gestureView = (LetterGestureView)this.findViewById(R.id.mnGestureView);
            this.backgroundLayout = (RelativeLayout)this.findViewById(R.id.rl_black_bg);
            this.indicatorLayout = (RelativeLayout)this.findViewById(R.id.rl_indicator);
            this.circleIndicator = (CircleIndicator)this.findViewById(R.id.circleIndicator);
            this.numberIndicator = (TextView)this.findViewById(R.id.numberIndicator);
            this.customViewContainer = (LinearLayout)this.findViewById(R.id.ll_custom_view);
            // All three overlays start hidden; the branches below switch on only those this config
            // calls for.
            this.circleIndicator.setVisibility(View.GONE);
            this.numberIndicator.setVisibility(View.GONE);
            this.customViewContainer.setVisibility(View.GONE);
            this.chatInfos = browserConfig.chatInfos;
            this.position = browserConfig.currentIndex;
            this.indicatorType = browserConfig.indicatorType;
            // A single message, or none, needs no position indicator.
            if(chatInfos.size() <= 1) {
                this.indicatorLayout.setVisibility(View.GONE);
            } else {
                this.indicatorLayout.setVisibility(View.VISIBLE);
                // hideIndicator overrides the multi-page default, yet the number text or circle
                // indicator below is still made visible inside the hidden layout, so only the
                // layout's visibility decides what shows.
                if(this.browserConfig.hideIndicator) {
                    this.indicatorLayout.setVisibility(View.GONE);
                } else {
                    this.indicatorLayout.setVisibility(View.VISIBLE);
                }

                if(indicatorType == ImageBrowserConfig.IndicatorType.Indicator_Number) {
                    this.numberIndicator.setVisibility(View.VISIBLE);
                    // Position is zero-based, so index 2 of 5 messages shows "3/5".
                    this.numberIndicator.setText(String.valueOf((this.position + 1 + "/" + this.chatInfos.size())));
                } else {
                    this.circleIndicator.setVisibility(View.VISIBLE);
                }
            }

            // A custom view takes the indicator's place: the indicator layout is hidden whatever
            // the checks above decided.
            View customView = this.browserConfig.customView;
            if(customView != null) {
                this.customViewContainer.setVisibility(View.VISIBLE);
                this.customViewContainer.removeAllViews();
                this.customViewContainer.addView(customView);
                this.indicatorLayout.setVisibility(View.GONE);
            }

            this.pagerAdapter = new ImagePagerAdapter(this.getSupportFragmentManager());
            this.viewPager.setAdapter(this.pagerAdapter);
            // Must follow setAdapter, since the pager has no pages to select before it has an
            // adapter.
            this.viewPager.setCurrentItem(this.position);
            this.circleIndicator.setViewPager(this.viewPager);
            this.viewPager.addOnPageChangeListener(new PageIndexListener(this));
            this.gestureView.setOnGestureListener(new CanSwipeListener(this));
            this.gestureView.setOnSwipeListener(new SwipeCloseListener(this));
        }
    }

    @Override
    public void onBackPressed() {
        // No call to super here, so Back itself does not finish; this class finishes the activity
        // in SwipeCloseListener.onDismissed.
        this.backgroundLayout.setAlpha(0.0F);
        if(this.gestureView != null) {
            this.gestureView.animateDismiss(1.0F, 1.0F);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        activityRef = null;
        // Clearing the static config releases the message list and custom view it holds, and makes
        // any later launch without a new config finish in onCreate.
        browserConfig = null;
    }

    /**
     * Static so a page fragment can close the gallery without holding the activity; does nothing
     * when no instance is alive or the weak reference was cleared.
     */
    public static void onClose() {
        if(activityRef != null && activityRef.get() != null) {
            LetterGalleryActivity activity = (LetterGalleryActivity)activityRef.get();
            activity.backgroundLayout.setAlpha(0.0F);
            if(activity.gestureView != null) {
                activity.gestureView.animateDismiss(1.0F, 1.0F);
            }

        }
    }

    @Override
    public final boolean shouldOverrideTransitionOnCreate() {
        return false;
    }

    @Override
    public final boolean shouldOverrideTransitionLeft() {
        return false;
    }

    @Override
    public final boolean shouldOverrideTransitionTop() {
        return false;
    }

    /**
     * Off-screen page fragments are destroyed with their state saved, so pages are rebuilt from
     * chatInfos through getItem as the user moves.
     */
    final class ImagePagerAdapter extends FragmentStatePagerAdapter {
        public ImagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final Fragment getItem(int position) {
            LetterChatInfo info = LetterGalleryActivity.this.chatInfos.get(position);
            int msgType = info.type;
            // Image message types open as pictures, everything else as a video.
            boolean isGif = msgType == 5
                    || msgType == 1048581
                    || msgType == 1048592
                    || msgType == 1048595;
            if(isGif) {
                MessageTools.ImgMsg imageMsg = MessageTools.parseImgMsg(info.extra1);
                // Prefers the remote URI and falls back to the thumbnail when it is empty; a
                // message whose extra1 does not parse gives an empty URL.
                return LetterPictureFragment.newInstance(imageMsg != null ?
                        (TextUtils.isEmpty(imageMsg.remoteUri) ? imageMsg.thumbUri : imageMsg.remoteUri) : "");
            } else {
                VidInfo vid = MessageTools.parseNormalVidInfo(info.extra1);
                String videoUrl = vid.videoKey;
                String imageUrl = vid.imageKey;
                if(info.postionType == 0) {
                    videoUrl = vid.videoPath;
                    imageUrl = "file://" + vid.coverPath;
                }
                return LetterVideoFragment.newInstance(videoUrl,imageUrl);
            }
        }

        @Override
        public final int getCount() {
            return chatInfos.size();
        }
    }

    static final class PageIndexListener implements ViewPager.OnPageChangeListener {
        final LetterGalleryActivity activity;

        PageIndexListener(LetterGalleryActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public final void onPageScrollStateChanged(int state) {
        }

        @Override
        public final void onPageSelected(int position) {
            // The text is rewritten even when the circle indicator is in use; the number view then
            // simply stays hidden.
            activity.position = position;
            activity.numberIndicator.setText(String.valueOf((activity.position + 1 + "/" + activity.chatInfos.size())));
        }
    }

    static final class CanSwipeListener implements LetterGestureView.OnCanSwipeListener {
        final LetterGalleryActivity activity;

        CanSwipeListener(LetterGalleryActivity activity) {
            this.activity = activity;
        }
    }

    static final class SwipeCloseListener implements LetterGestureView.OnSwipeListener {
        final LetterGalleryActivity activity;
        /**
         * swiping marks a drag in progress; the two saved visibilities are captured at its first
         * onSwiping call and put back in onSwipeCancel.
         */
        private boolean swiping;
        private int savedCustomViewVisibility;
        private int savedIndicatorVisibility;

        SwipeCloseListener(LetterGalleryActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void onDismissed() {
            // Overlays and background are cleared before finishing, and the zero transition keeps
            // a window animation from playing on top of the dismiss gesture.
            activity.customViewContainer.setVisibility(View.GONE);
            activity.indicatorLayout.setVisibility(View.GONE);
            activity.backgroundLayout.setAlpha(0.0F);
            activity.finish();
            activity.overridePendingTransition(0, 0);
        }

        @Override
        public final void onSwiping(float alpha) {
            // Snapshot only on the first callback of a drag, since the lines below hide both
            // overlays and any later snapshot would read GONE.
            if(!swiping) {
                swiping = true;
                savedCustomViewVisibility = activity.customViewContainer.getVisibility();
                savedIndicatorVisibility = activity.indicatorLayout.getVisibility();
            }
            activity.indicatorLayout.setVisibility(View.GONE);
            activity.customViewContainer.setVisibility(View.GONE);
            // The argument maps to background opacity on a 500 scale: 0 gives full black, 250
            // gives 0.5, and 350 or more clamps to 0.3; a negative value would exceed 1 and clamps
            // to 1.
            float mAlpha = 1.0F - alpha / 500.0F;
            if(mAlpha < 0.3D) {
                mAlpha = 0.3F;
            }

            if(mAlpha > 1.0F) {
                mAlpha = 1.0F;
            }

            activity.backgroundLayout.setAlpha(mAlpha);
            // Outside full-screen mode the status bar fades with the background, e.g. opacity 0.5
            // becomes bar alpha 127.
            if(LetterGalleryActivity.browserConfig != null && !LetterGalleryActivity.browserConfig.fullScreen) {
                StatusBarUtil.setStatusBarAlpha(activity, (int)(255.0F * mAlpha));
            }
        }

        @Override
        public final void onSwipeCancel() {
            // Every lift reports a cancel, taps included; only a drag hid or faded anything.
            if(!swiping) {
                return;
            }
            // Restores the indicator under the same rules as onCreate, but only if it was showing
            // before the drag.
            if(activity.chatInfos.size() > 1 && savedIndicatorVisibility == View.VISIBLE) {
                activity.indicatorLayout.setVisibility(View.VISIBLE);
                if(LetterGalleryActivity.browserConfig != null && !LetterGalleryActivity.browserConfig.hideIndicator) {
                    activity.indicatorLayout.setVisibility(View.VISIBLE);
                } else {
                    activity.indicatorLayout.setVisibility(View.GONE);
                }
            } else {
                activity.indicatorLayout.setVisibility(View.GONE);
            }
            // Restores exactly what was saved, so a custom view hidden before the drag stays
            // hidden.
            activity.customViewContainer.setVisibility(savedCustomViewVisibility);
            swiping = false;
            activity.backgroundLayout.setAlpha(1.0F);
            // Back to the transparent bar that onCreate set.
            if(LetterGalleryActivity.browserConfig != null && !LetterGalleryActivity.browserConfig.fullScreen) {
                StatusBarUtil.setStatusBarAlpha(activity, 0);
            }
        }

        @Override
        public final void onSwipeDismiss() {
            // Only blanks the background; finishing is left to onDismissed.
            activity.backgroundLayout.setAlpha(0.0F);
        }
    }
}
