/*
 * Sticker tile built by inflating sticker_item_view into a FrameLayout, using the same five status
 * codes as StickersItemView. setupView stores the item and loads its image through CommonsSDK with
 * a placeholder first. setStatus writes the code into the StickersItem and then updates border,
 * icon, progress bar and opacity from the value read back, so the status lives in the item rather
 * than in the view. Lock icon and time text are looked up and hidden in the constructor; this
 * class does not show them again.
 */
package com.cmcm.sticker.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcm.live.utils.CommonsSDK;
import com.cmcm.live.utils.FailReason;
import com.cmcm.live.utils.ImageUtils;
import com.cmcm.livesdk.R;
import com.cmcm.view.LowMemImageView;

public class StickersItemView2 extends FrameLayout {

    // 下载状态
    public class StickersStatus {               // 下载状态
        public static final byte Normal         = 1;             // 正常
        public static final byte NotDownloaded  = 2;             // 未下载
        public static final byte DownloadFailed = 3;             // 下载失败
        public static final byte Downloading    = 4;             // 下载中
        public static final byte Selected       = 5;             // 选中
    }

    private View boldBorder;
    private View background;
    private LowMemImageView dimensionsImage;
    private ImageView       stickerImage;
    private ImageView statusIcon;
    private StickersDownloadProgressBar progressBar;

    ImageView lockIcon;

    TextView timeText;

    private Context context;

    /**
     * Starts as an empty item so the setStatus call in the constructor has an item to write into
     * before setupView runs.
     */
    private StickersItem data = new StickersItem();

    public StickersItemView2(@NonNull Context context) {
        super(context);
        this.context = context;
        // Inflating with this as root attaches the layout's views to this FrameLayout, which the
        // findViewById calls below then look up.
        LayoutInflater.from(context).inflate(R.layout.sticker_item_view, this);
        boldBorder = findViewById(R.id.sticker_bolder);
        background = findViewById(R.id.sticker_background);
        stickerImage = findViewById(R.id.sticker_img);
        statusIcon = findViewById(R.id.sticker_status_icon);
        progressBar = findViewById(R.id.sticker_progress);

        lockIcon = findViewById(R.id.maskgame_lock);
        timeText = findViewById(R.id.maskgame_time);
        dimensionsImage = findViewById(R.id.dimensions_img);

        lockIcon.setVisibility(INVISIBLE);
        timeText.setVisibility(INVISIBLE);

        // Must come after the lookups, because setStatus touches statusIcon, progressBar,
        // boldBorder, background and stickerImage.
        setStatus(StickersStatus.Normal);
    }

    public void setupView(final StickersItem item) {
        if (item == null) {
            return;
        }
        data = item;
        // The "0" id shows a fixed icon and returns early, so dimensionsImage keeps whatever
        // visibility it had before.
        if ("0".equals(item.id)) {
            stickerImage.setImageResource(R.mipmap.ic_sticker_none);
            return;
        } else {
            // The placeholder is set at once so the tile is not blank while the load runs.
            stickerImage.setImageResource(R.drawable.sticker_icon);
            CommonsSDK.loadImage(item.getBitmapPath(), new ImageUtils.LoadImageCallback() {
                @Override
                public final void onLoaded(String imgUrl, View view, Bitmap bmp) {
                     // The bitmap is used only when the returned URL equals this item's bitmap
                     // path and the bitmap is non-null; otherwise, as on failure, the placeholder
                     // is set.
                     if (!TextUtils.equals(item.getBitmapPath(), imgUrl) || (bmp == null)) {
                         stickerImage.setImageResource(R.drawable.sticker_icon);
                     } else {
                         stickerImage.setImageBitmap(bmp);
                     }
                }

                @Override
                public final void onLoadFailed(String imgUrl, View view, FailReason failReason) {
                    stickerImage.setImageResource(R.drawable.sticker_icon);
                }
            });
        }

        // dimensionsImage is null-checked before use; it is shown only when the item's type equals
        // "3002", ignoring case, and GONE otherwise.
        if(dimensionsImage != null){
            if(item.type.equalsIgnoreCase("3002")){
                dimensionsImage.setVisibility(VISIBLE);
            }else {
                dimensionsImage.setVisibility(GONE);
            }
        }
    }

    public StickersItem getData() {
        return data;
    }

    public byte getStatus() {
        // Without an item the tile reports NotDownloaded; otherwise the status comes from the
        // item.
        if (data == null) {
            return StickersStatus.NotDownloaded;
        }
        return data.getStatus();
    }

    public void setStatus(byte status) {
        if (data != null) {
            // The code is written into the item and read back, so the switch acts on whatever the
            // item keeps; with a null item nothing changes.
            data.setStatus(status);
            status = data.getStatus();

            switch (status) {
                case StickersStatus.Normal:
                    statusIcon.setVisibility(GONE);
                    progressBar.setVisibility(GONE);
                    boldBorder.setVisibility(INVISIBLE);
                    background.setAlpha(1.0f);
                    stickerImage.setAlpha(1.0f);
                    break;
                case StickersStatus.NotDownloaded:
                    statusIcon.setVisibility(VISIBLE);
                    progressBar.setVisibility(GONE);
                    boldBorder.setVisibility(INVISIBLE);
                    statusIcon.setImageResource(R.mipmap.ic_sticker_download_new);
                    background.setAlpha(1.0f);
                    stickerImage.setAlpha(1.0f);
                    break;
                case StickersStatus.DownloadFailed:
                    statusIcon.setVisibility(VISIBLE);
                    progressBar.setVisibility(GONE);
                    boldBorder.setVisibility(INVISIBLE);
                    statusIcon.setImageResource(R.mipmap.ic_sticker_download_failed);
                    background.setAlpha(1.0f);
                    stickerImage.setAlpha(1.0f);
                    break;
                case StickersStatus.Downloading:
                    statusIcon.setVisibility(GONE);
                    progressBar.setVisibility(VISIBLE);
                    boldBorder.setVisibility(INVISIBLE);
                    // Downloading dims background and image to 40% opacity and shows the progress
                    // bar.
                    background.setAlpha(0.4f);
                    stickerImage.setAlpha(0.4f);
                    break;
                case StickersStatus.Selected:
                    statusIcon.setVisibility(GONE);
                    progressBar.setVisibility(GONE);
                    // Only Selected shows the bold border; every other handled status hides it
                    // with INVISIBLE.
                    boldBorder.setVisibility(VISIBLE);
                    background.setAlpha(1.0f);
                    stickerImage.setAlpha(1.0f);
                    break;
                default:
                    break;
            }
        }
    }

    public void setDownloadProgress(float progress) {
        // Forwards the value unchanged; the bar is visible only in the Downloading status.
        progressBar.setProgress(progress);
    }
}
