/*
 * Pages through a set of LowMemImageView objects, one made per URL in the constructor; each page
 * adds its prebuilt view and serves as its own key. The URLs are only counted here; no image is
 * loaded in this class.
 */
package com.cmcm.user.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.cmcm.view.LowMemImageView;

import java.util.ArrayList;
import java.util.List;

public class ShowImageAdapter extends PagerAdapter {
    private List<String> imageUrls = null;
    public List<LowMemImageView> imageViews = null;

    public ShowImageAdapter(Context ctx, List<String> inImageUrls) {
        imageUrls = inImageUrls;
        // A null or empty URL list leaves imageViews null, which getCount reports as zero pages.
        if (imageUrls == null || imageUrls.size() == 0) {
            return;
        }
        imageViews = new ArrayList<LowMemImageView>();
        for (int i = 0; i < imageUrls.size(); i++) {
            LowMemImageView imageView;
            imageView = new LowMemImageView(ctx);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            imageViews.add(imageView);
        }
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(imageViews.get(position));
        return imageViews.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object){
        // Only detaches the view; it stays in imageViews for reuse at the same position.
        container.removeView(imageViews.get(position));
    }

    @Override
    public int getCount() {
        if(imageViews == null){
            return 0;
        }
        return imageViews.size();
    }
}
