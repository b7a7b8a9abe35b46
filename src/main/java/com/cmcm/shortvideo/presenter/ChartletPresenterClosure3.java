package com.cmcm.shortvideo.presenter;

import android.graphics.Bitmap;
import android.view.View;

import com.cmcm.live.utils.FailReason;
import com.cmcm.live.utils.ImageUtils;
import com.ralviria.recordlib.service.model.base.WrapBitmap;

/**
 * Image-load callback that carries the url and list index of the chartlet it is loading.
 */
public final class ChartletPresenterClosure3 implements ImageUtils.LoadImageCallback {

    final ChartletPresenter presenter;
    final String url;
    final int index;

    public ChartletPresenterClosure3(ChartletPresenter presenter, String url, int index) {
        this.presenter = presenter;
        this.url = url;
        this.index = index;
    }

    @Override
    public final void onLoaded(String imagePath, View view, Bitmap bitmap) {
        if(presenter.activityCallback != null) {
            if (bitmap != null) { //download succesful

                //resize the image to a fixed width, keeping the aspect ratio
                int new_width = 400;
                // Height keeps the aspect ratio at width 400; e.g. an 800x600 bitmap becomes
                // 400x300. A bitmap of width zero would divide by zero.
                int height = (int) (bitmap.getHeight() * (new_width * 1.0f) / bitmap.getWidth());
                Bitmap output = Bitmap.createScaledBitmap(bitmap, new_width, height, true);

                //wrap to keep the url and index with the bitmap

                WrapBitmap wrapBitmap = new WrapBitmap(output);
                wrapBitmap.setUrl(url);
                wrapBitmap.setIndex(index);

                presenter.activityCallback.onChartletImageLoaded(wrapBitmap);

            }
            // Called whether or not a bitmap arrived, so the loading indicator is always
            // dismissed.
            presenter.activityCallback.hideLoading2();
        }
    }

    @Override
    public final void onLoadFailed(String s, View view, FailReason failReason) {
        if (presenter.activityCallback != null) {
            presenter.activityCallback.hideLoading2();
        }
    }
}
