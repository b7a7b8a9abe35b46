/*
 * Shows full-screen, swipeable previews of gallery images and lets the user check or uncheck each
 * one. Checks go straight into the selection list held by the ImageSelectObservable singleton,
 * which is the same list the grid adapter reads, so both screens share one selection state. The
 * pager's pages come from a copied list; the inline adapter inflates one image page per position.
 * Tapping an image fades the title bar and check bar in or out. Closing or sending always ends
 * with a RESULT_OK result for the caller.
 */
package com.cmcm.letter.Gallery.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

import com.cmcm.letter.Gallery.bean.ImageFolderBean;
import com.cmcm.letter.Gallery.core.ImageSelectObservable;
import com.cmcm.live.utils.ImageUtils;
import com.cmcm.view.XRoundRectImageView;
import com.live.royal.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class PreviewImageActivity extends Activity implements View.OnClickListener {
    private ViewPager viewPager;
    private TextView sendText;
    TextView titleText;
    private View headTitleLayout;
    private View checkLayout;
    TextView checkText;
    /**
     * Tracks whether the title and check bars are shown; each image tap flips it and picks the
     * fade direction.
     */
    private boolean controlsVisible = true;
    /**
     * Pager contents: a copy of either the selected list or the whole photo list, taken once in
     * onCreate, so later selection changes do not add or remove pages.
     */
    List<ImageFolderBean> images;
    /**
     * The singleton's live selection list, not a copy; adding or removing here changes the
     * selection seen everywhere else.
     */
    List<ImageFolderBean> selectedImages;

    /**
     * Opens the preview in preview mode with request code 10, so the pager shows only the
     * currently selected images. No position extra is set, so the reads of it in onCreate fall
     * back to their defaults.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, PreviewImageActivity.class);
        intent.putExtra("preview", true);
        activity.startActivityForResult(intent, 10);
        activity.overridePendingTransition(R.anim.common_scale_small_to_large, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preview_image_activity);
        images = new ArrayList<>();
        selectedImages = ImageSelectObservable.getInstance().selectedList;
        // With the preview flag the pager covers only selected images; without it, every photo in
        // photoList.
        if (getIntent().getBooleanExtra("preview", false)) {
            images.addAll(ImageSelectObservable.getInstance().selectedList);
        } else {
            images.addAll(ImageSelectObservable.getInstance().photoList);
        }
        headTitleLayout = findViewById(R.id.head_title_layout);
        // The title reads "current/total", for example "1/4" when the default position is used
        // with four images.
        String title = getIntent().getIntExtra("position", 1) + "/" + images.size();
        findViewById(R.id.iv_close_preview).setOnClickListener(this);
        sendText = (TextView) findViewById(R.id.tv_send_preview);
        sendText.setOnClickListener(this);
        // The send button shows how many images are selected, via the send format string.
        sendText.setText(String.format(getResources().getString(R.string.letter_chat_send_format), selectedImages.size() ));
        titleText = (TextView) findViewById(R.id.tv_title_preview);
        titleText.setText(title);
        checkLayout = findViewById(R.id.rl_check);
        checkText = (TextView) findViewById(R.id.ctv_check);
        checkText.setEnabled(images.get(getIntent().getIntExtra("position", 0)).selectedIndex > 0); //是否选中，true为勾上，false为没勾
        findViewById(R.id.tv_select_v).setOnClickListener(this);
        checkText.setOnClickListener(this);
        this.viewPager = (ViewPager) findViewById(R.id.vp_preview);
        this.viewPager = (ViewPager) findViewById(R.id.vp_preview);
        PreviewPagerAdapter adapter = new PreviewPagerAdapter(this.images);
        viewPager.setAdapter(adapter);
        viewPager.setPageMargin(5);
        // Opens on the page given by the position extra, defaulting to the first page.
        viewPager.setCurrentItem(getIntent().getIntExtra("position", 0));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public final void onPageScrolled(int i, float v, int i2) {
            }

            public final void onPageScrollStateChanged(int i) {
            }

            // Page numbers in the title are 1-based, so position 2 of 5 shows "3/5". The check
            // state is read from list membership rather than from selectedIndex.
            public final void onPageSelected(int position) {
                String title = (position + 1) + "/" + images.size();
                PreviewImageActivity.this.titleText.setText(title);
                checkText.setEnabled(PreviewImageActivity.this.selectedImages.contains(PreviewImageActivity.this.images.get(position)));
            }
        });
        getWindow().addFlags(1024);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close_preview:
            case R.id.tv_send_preview:
                // Close and send share this path; send proceeds only if at least one image is
                // selected, and with none it returns without closing.
                if (v.getId() == R.id.tv_send_preview) { //发送
                    if (ImageSelectObservable.getInstance().selectedList.size() > 0) {
                        ImageFolderBean photoFolderBean = new ImageFolderBean();
                        photoFolderBean.checked = false;
                        EventBus.getDefault().post(photoFolderBean); //发送事件
                    } else {
                        return;
                    }
                }
                // Finishing through onBackPressed keeps the result code and the closing animation
                // the same for both buttons.
                onBackPressed();
                return;
            case R.id.tv_select_v:
                // Toggles the image on the page now shown, not the one the screen opened on.
                ImageFolderBean currentItem = PreviewImageActivity.this.images.get(PreviewImageActivity.this.viewPager.getCurrentItem());
                if (PreviewImageActivity.this.selectedImages.contains(currentItem)) {
                    PreviewImageActivity.this.selectedImages.remove(currentItem);
                    int size = selectedImages.size();
                    // After a removal the remaining images are renumbered 1..n to close the gap.
                    // For example, A=1, B=2, C=3 with B removed become A=1, C=2.
                    for (int index = 0; index < size; index++) {
                        selectedImages.get(index).selectedIndex = index + 1;
                    }
                    PreviewImageActivity.this.checkText.setEnabled(false);
                } else {
                    PreviewImageActivity.this.selectedImages.add(currentItem);
                    // A newly added image takes the next number, which equals the new list size:
                    // adding to two selected images gives 3.
                    currentItem.selectedIndex = PreviewImageActivity.this.selectedImages.size();
                    PreviewImageActivity.this.checkText.setEnabled(true);
                }
                // The send count is refreshed after either branch so it matches the new selection
                // size.
                PreviewImageActivity.this.sendText.setText(String.format(PreviewImageActivity.this.getResources().getString(R.string.letter_chat_send_format), PreviewImageActivity.this.selectedImages.size()));
                return;
            default:
                return;
        }
    }

    public void onBackPressed() {
        // OK lets the grid redraw the selection that may have changed here.
        setResult(RESULT_OK);
        super.onBackPressed();
        overridePendingTransition(0, R.anim.common_scale_large_to_small);
    }

    /**
     * Each instantiated page's view is also the key object the pager tracks, which is why
     * isViewFromObject compares by identity.
     */
    final class PreviewPagerAdapter extends PagerAdapter {
        private List<ImageFolderBean> images;

        public PreviewPagerAdapter(List<ImageFolderBean> images) {
            this.images = images;
        }

        public final int getCount() {
            return this.images.size();
        }

        public final boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        public final void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * Inflates a fresh page, wires the tap-to-toggle behaviour and adds the page to the
         * container before returning it as its key.
         */
        public final Object instantiateItem(ViewGroup container, int position) {
            View view = LayoutInflater.from(PreviewImageActivity.this).inflate(R.layout.preview_image_item, container, false);
            final XRoundRectImageView imageView = (XRoundRectImageView) view.findViewById(R.id.iv_image_item);
            imageView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    AlphaAnimation alphaAnimation;
                    // Both bars use one animation object. setFillAfter keeps the final alpha after
                    // the 500 ms fade, and the visibility change makes the bars' state match it.
                    if (PreviewImageActivity.this.controlsVisible) {
                        alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                        alphaAnimation.setFillAfter(true);
                        alphaAnimation.setDuration(500L);
                        PreviewImageActivity.this.controlsVisible = false;
                        PreviewImageActivity.this.headTitleLayout.startAnimation(alphaAnimation);
                        PreviewImageActivity.this.headTitleLayout.setVisibility(View.GONE);
                        PreviewImageActivity.this.checkLayout.startAnimation(alphaAnimation);
                        PreviewImageActivity.this.checkLayout.setVisibility(View.GONE);
                        return;
                    }
                    alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
                    alphaAnimation.setFillAfter(true);
                    alphaAnimation.setDuration(500);
                    PreviewImageActivity.this.controlsVisible = true;
                    PreviewImageActivity.this.headTitleLayout.startAnimation(alphaAnimation);
                    PreviewImageActivity.this.headTitleLayout.setVisibility(View.VISIBLE);
                    PreviewImageActivity.this.checkLayout.startAnimation(alphaAnimation);
                    PreviewImageActivity.this.checkLayout.setVisibility(View.VISIBLE);
                }
            });
            // Loads the local file through the file scheme, showing a background placeholder until
            // it is drawn.
            imageView.displayImage(ImageUtils.FrescoScheme.FILE.withScheme(this.images.get(position).path), R.drawable.chat_pic_bg);
            container.addView(view);
            return view;
        }
    }
}
