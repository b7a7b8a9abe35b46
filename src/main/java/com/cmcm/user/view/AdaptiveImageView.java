/*
 * Shows a banner image on a fixed light grey background, keeps the BannerItemData it stands for so
 * callers can read it back, and loads images by URL through the inherited loader with a default
 * banner drawable, passing each load result straight to the caller's callback.
 */
package com.cmcm.user.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;

import com.cmcm.live.utils.FailReason;
import com.cmcm.live.utils.ImageUtils;
import com.cmcm.view.LowMemImageView;
import com.torrovex.tasksystem.banner.BannerItemData;
import com.live.royal.R;

public class AdaptiveImageView extends LowMemImageView {
    private com.torrovex.tasksystem.banner.BannerItemData data;

    public AdaptiveImageView(Context context) {
        super(context);

        setBackgroundColor(Color.parseColor("#EFEEF1"));
    }

    public void setData(com.torrovex.tasksystem.banner.BannerItemData data){
        this.data = data;
    }

    public com.torrovex.tasksystem.banner.BannerItemData getData(){
        return this.data;
    }

    public final void loadImage(String url, final ImageUtils.LoadImageCallback callback) {
        // Switches to CENTER_INSIDE only when nothing is displayed yet or the URL differs from the
        // inherited imageUrl, so reloading the URL already shown leaves the current scale type
        // alone.
        if (getDrawable() == null || !TextUtils.equals(imageUrl, url)) {
            setScaleType(ScaleType.CENTER_INSIDE);
        }
        // The wrapper adds no behaviour of its own, and callback is invoked without a null check,
        // so callers must pass one.
        loadImage(url, R.drawable.live_banner_default,
                new ImageUtils.LoadImageCallback() {
                    @Override
                    public final void onLoaded(String imageUri, View view,
                                               Bitmap loadedImage) {
                        callback.onLoaded(imageUri, view, loadedImage);
                    }

                    @Override
                    public final void onLoadFailed(String imageUri, View view,
                                                   FailReason failReason) {
                        callback.onLoadFailed(imageUri, view, failReason);
                    }
                });
    }
}
