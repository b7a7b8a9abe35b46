/*
 * Plain data holder that pairs one country with its list of videos.
 */
package com.cmcm.user.global.presenter.bo;

import com.cmcm.cmlive.activity.VideoDataInfo;

import java.util.ArrayList;

public class GlobalCountry3BO {
  public CountryBo country;
  public ArrayList<VideoDataInfo> videos;
}
