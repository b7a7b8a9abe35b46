/*
 * Provides a clickable banner view that shows a gift activity image and hands the stored activity
 * info to a listener when the image is tapped. The info and the listener are set separately and
 * read only at click time, so either can change after construction.
 */
package com.torrovex.cmvideo.chat.gift_v2.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.cmcm.livesdk.R;
import com.cmcm.view.FrescoImageWarpper;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.torrovex.cmvideo.chat.gift_v2.bean.GiftActivityInfo;

public class GiftActivityBanner extends FrameLayout {
    /**
     * Public so GiftActivityBannerImageFitListener can change its scale type after the image
     * loads.
     */
    public FrescoImageWarpper bannerImage;
    private GiftActivityInfo activityInfo;
    private OnBannerClickListener clickListener;

    public interface OnBannerClickListener {
        void onBannerClick(GiftActivityInfo activityInfo);
    }

    public GiftActivityBanner(Context context) {
        super(context, null, 0);
        LayoutInflater.from(context).inflate(R.layout.gift_activity_banner, this, true);

        bannerImage = (FrescoImageWarpper) findViewById(R.id.gift_activity_banner_image);
        GenericDraweeHierarchy hierarchy = bannerImage.getHierarchy();
        if (hierarchy != null) {
            // CENTER_INSIDE applies until an image loads; GiftActivityBannerImageFitListener switches it
            // to FIT_XY once the final image is set.
            hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_INSIDE);
        }

        bannerImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    // Passes whatever info was last set, which is null if setGiftActivityInfo was
                    // never called.
                    clickListener.onBannerClick(activityInfo);
                }
            }
        });
    }

    public void setOnBannerClickListener(OnBannerClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setGiftActivityInfo(GiftActivityInfo activityInfo) {
        this.activityInfo = activityInfo;
    }
}
