/*
 * Draws one sticker tile from five stacked children: a selection background, a normal background,
 * the sticker image, a download progress bar and a corner status icon. The constructor builds the
 * children once, onMeasure sizes them from dimension resources, and onLayout centres the middle
 * three inside the selection background's measured box while the icon goes to the bottom-right
 * corner of the whole view. setupView loads the picture for a StickersItem. setStatus switches
 * which children show and how opaque the tile is, so one instance can move between download and
 * selection states.
 */
package com.cmcm.sticker.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cmcm.livesdk.R;
import com.cmcm.view.LowMemImageView;

public class StickersItemView extends ViewGroup {
    private static final String            TAG                  = StickersItemView.class.getName();

    /**
     * Pixel sizes read from dimension resources in the constructor; they all stay 0 when the
     * constructor receives a null context.
     */
    private                 float              selectedSize         = 0;
    private                 float              largeSize            = 0;
    private                 float              normalSize           = 0;
    private                 float              statusIconSize       = 0;
    private                 float              progressWidth        = 0;
    private                 float              progressHeight       = 0;

    private                 Context            context              = null;

    private                 View               selectedBackground   = null;
    private                 View               normalBackground     = null;
    private                 LowMemImageView    imageView            = null;
    private                 ImageView   statusIcon = null;
    private                 StickersDownloadProgressBar progressBar = null;
    /**
     * Set only by setupView, so it is null until that method gets a non-null item.
     */
    private                 StickersItem       data                 = null;
    /**
     * Holds one of the StickersStatus codes; setStatus stores any byte here, even one its switch
     * has no case for.
     */
    private                 byte               status               = StickersStatus.Normal;

    // 下载状态
    public class StickersStatus {                 // 下载状态
        /**
         * StickersLayout compares raw values 5 and 1 against these codes, so changing Selected or
         * Normal must be matched there.
         */
        public static final byte Normal         = 1;             // 正常
        public static final byte NotDownloaded  = 2;             // 未下载
        public static final byte DownloadFailed = 3;             // 下载失败
        public static final byte Downloading    = 4;             // 下载中
        public static final byte Selected       = 5;             // 选中
    }

    /**
     * Builds the children and applies the Normal status; with a null context all of this is
     * skipped and every child field stays null. The char parameter only selects this overload.
     */
    private StickersItemView(Context context, char placeholder) {
        super(context, (AttributeSet)null, 0);
        this.context = context;
        if(this.context != null) {
            Resources resources = this.getResources();
            this.selectedSize = resources.getDimension(R.dimen.size_60);
            this.largeSize = resources.getDimension(R.dimen.size_56);
            this.normalSize = resources.getDimension(R.dimen.size_50);
            this.statusIconSize = resources.getDimension(R.dimen.size_15);
            this.progressWidth = resources.getDimension(R.dimen.size_40);
            this.progressHeight = resources.getDimension(R.dimen.size_3);
            Context viewContext = this.context;
            // Children are added in drawing order, so the selection background is drawn first and
            // the status icon last, above the image and the progress bar.
            this.selectedBackground = new View(viewContext);
            this.selectedBackground.setBackgroundResource(R.drawable.bg_sticker_item_selected);
            // INVISIBLE rather than GONE keeps it measured and laid out, and onLayout uses its
            // measured size as the frame for centring the other children.
            this.selectedBackground.setVisibility(View.INVISIBLE);
            this.addView(this.selectedBackground);
            this.normalBackground = new View(viewContext);
            this.normalBackground.setBackgroundResource(R.drawable.bg_sticker_item_normal);
            this.addView(this.normalBackground);
            this.imageView = new LowMemImageView(viewContext);
            this.addView(this.imageView);
            this.progressBar = new StickersDownloadProgressBar(viewContext);
            // The bar gets fixed layout params built from the same two dimensions that onMeasure
            // later forces as its size.
            this.addView(this.progressBar, new LayoutParams((int)this.getResources().getDimension(R.dimen.size_40), (int)this.getResources().getDimension(R.dimen.size_3)));
            this.statusIcon = new ImageView(viewContext);
            this.addView(this.statusIcon);
            // Starts with icon and progress bar GONE, the selection background hidden and full
            // opacity.
            this.setStatus(StickersStatus.Normal);
        }
    }

    /**
     * Delegates through the byte overload to the char constructor, which does the actual building.
     */
    public StickersItemView(Context context) {
        this(context, (byte)0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // when not exact, both sides follow the height
        int measuredWidth = Math.max(this.getSuggestedMinimumHeight(), heightSize);
        int measuredHeight = Math.max(this.getSuggestedMinimumHeight(), heightSize);
        int childSize = (int)this.selectedSize;
        // 1073741824 is MeasureSpec.EXACTLY: each child gets an exact width from its dimension but
        // inherits this view's height mode, and measureChild combines these specs with the child's
        // layout params and padding.
        this.measureChild(this.selectedBackground, MeasureSpec.makeMeasureSpec(childSize, 1073741824), MeasureSpec.makeMeasureSpec(childSize, heightMode));
        childSize = (int)this.normalSize;
        this.measureChild(this.normalBackground, MeasureSpec.makeMeasureSpec(childSize, 1073741824), MeasureSpec.makeMeasureSpec(childSize, heightMode));
        // The image reuses the normal background's size so it covers the same square.
        this.measureChild(this.imageView, MeasureSpec.makeMeasureSpec(childSize, 1073741824), MeasureSpec.makeMeasureSpec(childSize, heightMode));
        childSize = (int)this.progressWidth;
        int progressBarHeight = (int)this.progressHeight;
        // The progress bar is the only child whose height is also forced to EXACTLY.
        this.measureChild(this.progressBar, MeasureSpec.makeMeasureSpec(childSize, 1073741824), MeasureSpec.makeMeasureSpec(progressBarHeight, 1073741824));
        childSize = (int)this.statusIconSize;
        this.measureChild(this.statusIcon, MeasureSpec.makeMeasureSpec(childSize, 1073741824), MeasureSpec.makeMeasureSpec(childSize, heightMode));
        // When the parent passes EXACTLY, its size replaces the height-based size on that axis.
        if(1073741824 == widthMode) {
            measuredWidth = widthSize;
        }

        if(1073741824 == heightMode) {
            measuredHeight = heightSize;
        }

        this.setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = this.getMeasuredWidth();
        int height = this.getMeasuredHeight();
        // The selection background is pinned at the origin; its measured box is the frame for
        // centring the next three children.
        int selectedWidth = this.selectedBackground.getMeasuredWidth();
        int selectedHeight = this.selectedBackground.getMeasuredHeight();
        this.selectedBackground.layout(0, 0, selectedWidth, selectedHeight);
        int normalWidth = this.normalBackground.getMeasuredWidth();
        int normalHeight = this.normalBackground.getMeasuredHeight();
        // Example: with a 120 px selection box and a 100 px normal background, normalLeft is (120
        // - 100) / 2 = 10, so the background spans 10 to 110.
        int normalLeft = (selectedWidth - normalWidth) / 2;
        int normalTop = (selectedHeight - normalHeight) / 2;
        this.normalBackground.layout(normalLeft, normalTop, normalWidth + normalLeft, normalHeight + normalTop);
        int imageWidth = this.imageView.getMeasuredWidth();
        int imageHeight = this.imageView.getMeasuredHeight();
        int imageLeft = (selectedWidth - imageWidth) / 2;
        // The top uses the image height and the bottom adds imageTop, so the image is centred
        // on both axes whatever its shape.
        int imageTop = (selectedHeight - imageHeight) / 2;
        this.imageView.layout(imageLeft, imageTop, imageWidth + imageLeft, imageHeight + imageTop);
        // GONE children are skipped; the bar is GONE in every status except Downloading, the icon
        // in every status except NotDownloaded and DownloadFailed.
        if(this.progressBar.getVisibility() != GONE) {
            int progressBarWidth = this.progressBar.getMeasuredWidth();
            int progressBarHeight = this.progressBar.getMeasuredHeight();
            int progressLeft = (selectedWidth - progressBarWidth) / 2;
            int progressTop = (selectedHeight - progressBarHeight) / 2;
            this.progressBar.layout(progressLeft, progressTop, progressBarWidth + progressLeft, progressBarHeight + progressTop);
        }

        if(this.statusIcon.getVisibility() != GONE) {
            int iconWidth = this.statusIcon.getMeasuredWidth();
            int iconHeight = this.statusIcon.getMeasuredHeight();
            // Anchored to this view's own measured size, not the selection box, so the icon sits
            // in the view's bottom-right corner.
            this.statusIcon.layout(width - iconWidth, height - iconHeight, width, height);
        }

    }

    /**
     * Intermediate overload that only forwards to the char constructor.
     */
    private StickersItemView(Context context, byte placeholder) {
        this(context, '\0');
    }

    /**
     * A null item is ignored and leaves the previous data and image in place.
     */
    public void setupView(StickersItem item) {
        if(item == null) {
            return;
        }

        this.data = item;
        // The id "0" marks the empty choice: a fixed icon is shown and nothing is loaded.
        if("0".equals(item.id)) {
            this.imageView.showResource(R.mipmap.ic_sticker_none);
        } else {
            // Loads from the item's bitmap path, with sticker_icon passed as the placeholder
            // resource.
            this.imageView.displayImage(item.getBitmapPath(), R.drawable.sticker_icon);
        }

    }

    public StickersItem getData() {
        return this.data;
    }

    public byte getStatus() {
        return this.status;
    }

    /**
     * Every case sets the icon, the bar, the selection background and both alphas, so the result
     * does not depend on the previous status; a value outside 1 to 5 is stored but changes nothing
     * on screen.
     */
    public void setStatus(byte status) {
        this.status = status;
        switch(this.status) {
            case StickersStatus.Normal:
                this.statusIcon.setVisibility(GONE);
                this.progressBar.setVisibility(GONE);
                this.selectedBackground.setVisibility(View.INVISIBLE);
                this.normalBackground.setAlpha(1.0F);
                this.imageView.setAlpha(1.0F);
                break;
            case StickersStatus.NotDownloaded:
                this.statusIcon.setVisibility(VISIBLE);
                this.progressBar.setVisibility(GONE);
                this.selectedBackground.setVisibility(View.INVISIBLE);
                // The icon picture is chosen only in this case and DownloadFailed; the other
                // statuses hide the icon.
                this.statusIcon.setImageResource(R.mipmap.ic_sticker_download);
                this.normalBackground.setAlpha(1.0F);
                this.imageView.setAlpha(1.0F);
                break;
            case StickersStatus.DownloadFailed:
                this.statusIcon.setVisibility(VISIBLE);
                this.progressBar.setVisibility(GONE);
                this.selectedBackground.setVisibility(View.INVISIBLE);
                this.statusIcon.setImageResource(R.mipmap.ic_sticker_download_failed);
                this.normalBackground.setAlpha(1.0F);
                this.imageView.setAlpha(1.0F);
                break;
            case StickersStatus.Downloading:
                this.statusIcon.setVisibility(GONE);
                this.progressBar.setVisibility(VISIBLE);
                this.selectedBackground.setVisibility(View.INVISIBLE);
                // Dims background and image to 40% opacity so the visible progress bar stands out
                // over them.
                this.normalBackground.setAlpha(0.4F);
                this.imageView.setAlpha(0.4F);
                break;
            case StickersStatus.Selected:
                this.statusIcon.setVisibility(GONE);
                this.progressBar.setVisibility(GONE);
                // Shows the larger background behind the normal one while everything else stays
                // fully opaque.
                this.selectedBackground.setVisibility(View.VISIBLE);
                this.normalBackground.setAlpha(1.0F);
                this.imageView.setAlpha(1.0F);
        }

    }

    public void setDownloadProgress(float progress) {
        // Passes the value unchanged; the bar is only visible while the status is Downloading.
        this.progressBar.setProgress(progress);
    }

}
