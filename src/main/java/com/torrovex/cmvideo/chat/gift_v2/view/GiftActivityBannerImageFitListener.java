/*
 * Acts as a Fresco controller listener that switches a banner image to stretch-to-fill scaling
 * once its final image is set, ignoring every other load event.
 */
package com.torrovex.cmvideo.chat.gift_v2.view;

import android.graphics.drawable.Animatable;

import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;

public final class GiftActivityBannerImageFitListener implements ControllerListener {
    final GiftActivityBanner banner;

    public GiftActivityBannerImageFitListener(GiftActivityBanner banner) {
        this.banner = banner;

    }

    @Override
    public final void onSubmit(String id, Object callerContext) {

    }

    @Override
    public final void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
        if (banner.bannerImage != null) {
            // The banner's image view is read at callback time, so the change applies to whatever
            // view the banner holds then; an intermediate image or a failure leaves the
            // CENTER_INSIDE scaling set in the banner constructor.
            GenericDraweeHierarchy hierarchy = (GenericDraweeHierarchy)banner.bannerImage.getHierarchy();
            if (hierarchy != null) {
                hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);
            }
        }
    }

    @Override
    public final void onIntermediateImageSet(String id, Object imageInfo) {

    }

    @Override
    public final void onIntermediateImageFailed(String id, Throwable throwable) {

    }

    @Override
    public final void onFailure(String id, Throwable throwable) {

    }

    @Override
    public final void onRelease(String id) {

    }

}
