/*
 * Gives a ViewPager one page per banner, each showing the image whose address is stored in
 * bannerTitle. The page view and its tag text share one click listener and both carry their
 * position as tag, so the listener reads getTag() to find the banner. instantiateItem returns the
 * page view itself as the key, which isViewFromObject compares by identity and destroyItem
 * removes.
 */
package com.cmcm.market.view;

import android.content.Context;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cmcm.market.bean.ActivityBannerItem;
import com.cmcm.view.ServerFrescoImage;
import com.live.royal.R;

import java.util.List;

public class ActivityBannerPageAdapter extends PagerAdapter {

  private List<ActivityBannerItem> banners;
  private Context context;
  private View.OnClickListener clickListener;

  public ActivityBannerPageAdapter(Context context, List<ActivityBannerItem> banners,
      View.OnClickListener clickListener) {
    this.context = context;
    this.banners = banners;
    this.clickListener = clickListener;
  }

  /**
   * A null banner list given to the constructor throws here.
   */
  @Override
  public int getCount() {
    return banners.size();
  }

  @Override
  public Object instantiateItem(ViewGroup container, int position) {

    // With a null parent the layout root's layout_* attributes are not applied.
    View view = LayoutInflater.from(context).inflate(R.layout.activity_banner_item_layout,
        null);

    ServerFrescoImage image = (ServerFrescoImage) view.findViewById(R.id.banner_image);

    image.displayImage(Uri.parse(banners.get(position).bannerTitle), null);

    TextView bannerDescribe = (TextView) view.findViewById(R.id.banner_tag_text);

    view.setOnClickListener(clickListener);
    // The tag is the boxed int position, which matches the index into the banner list.
    view.setTag(position);
    bannerDescribe.setOnClickListener(clickListener);
    bannerDescribe.setTag(position);
    container.addView(view, 0);


    return view;
  }

  @Override
  public boolean isViewFromObject(View view, Object object) {
    return object == view;
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    container.removeView((View) object);
  }

  public interface OnItemClickListener {

  }

}
