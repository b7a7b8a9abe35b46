package com.cmcm.cmlive.activity;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.cmcm.util.HomeTabLayoutUtil;

/**
 * A pager adapter with one page per entry in the activity's tabTypes list.
 */
final class VideoListActivityTabPagerAdapter
  extends FragmentStatePagerAdapter
{
  final VideoListActivity this$0;
  
  VideoListActivityTabPagerAdapter(VideoListActivity activity, FragmentManager manager)
  {
    super(manager);
    this$0 = activity;
  }
  
  @Override
  public final int getCount()
  {
    // The page count follows tabTypes, so changing the list needs notifyDataSetChanged.
    return this$0.tabTypes.size();
  }
  
  @Override
  @Nullable
  public final CharSequence getPageTitle(int position)
  {
    // The position must be within tabTypes, or get throws.
    return ((HomeTabLayoutUtil.TabType)this$0.tabTypes.get(position)).title;
  }
  
  @Override
  public final Fragment getItem(int position)
  {
    return null;
  }
}
