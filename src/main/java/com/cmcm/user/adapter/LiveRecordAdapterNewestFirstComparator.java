package com.cmcm.user.adapter;

import com.cmcm.cmlive.activity.VideoDataInfo;

import java.util.Comparator;

/**
 * Comparator for sorting recorded videos; the adapter reference is kept but not used in compare.
 */
public final class LiveRecordAdapterNewestFirstComparator
  implements Comparator
{
  final LiveRecordAdapter adapter;

  public LiveRecordAdapterNewestFirstComparator(LiveRecordAdapter paramLiveRecordAdapter)
  {
    this.adapter = paramLiveRecordAdapter;
  }
  
  // Orders videos by vTime, newest first
  @Override
  public final int compare(Object paramObject1, Object paramObject2)
  {
    // The timestamps are compared directly rather than subtracted, so any gap keeps the
    // order.
    return Long.compare(((VideoDataInfo)paramObject2).vTime, ((VideoDataInfo)paramObject1).vTime);
  }
}
