package com.cmcm.cmlive.activity;

import com.torrovex.cmvideo.chat.manager.LiveDataCallBack;
import com.torrovex.cmvideo.chat.manager.LiveDataManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Caches the visibility of a few fixed live-data entries and ignores every other entry.
 */
final class VideoListActivityLiveDataVisibilityCallback
  implements LiveDataCallBack
{
  final VideoListActivity this$0;
  
  VideoListActivityLiveDataVisibilityCallback(VideoListActivity activity)
  {
    this$0 = activity;
  }
  
  @Override
  public final void onDataLoaded(HashMap<String, JSONObject> dataMap, int type)
  {
    for (Map.Entry<String, JSONObject> entry : dataMap.entrySet())
    {
      // Only the keys "prepare_beam", "bottom_beauty" and "prepare_audio" are cached; the rest are
      // skipped.
      if (!entry.getKey().equals("prepare_beam") && !entry.getKey().equals("bottom_beauty") && !entry.getKey().equals("prepare_audio")) {
        continue;
      }
      LiveDataManager.cacheShow(entry.getKey(), LiveDataManager.isVisible(entry.getValue()));
    }
  }
  
  /**
   * Id-keyed data and state changes need no handling here.
   */
  @Override
  public final void onIdDataLoaded(HashMap<Integer, JSONObject> dataMap) {}
  
  @Override
  public final void onStateChanged(boolean state) {}
}
