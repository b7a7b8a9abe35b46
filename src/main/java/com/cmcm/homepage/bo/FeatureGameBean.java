/*
 * Plain data holder for a featured game: id, name, image and jump URLs, a description and its list
 * of videos.
 */
package com.cmcm.homepage.bo;

import com.cmcm.cmlive.activity.VideoDataInfo;

import java.util.List;

public class FeatureGameBean {
    public int gameId;
    public String name;
    public String iconUrl;
    public String coverUrl;
    public String jumpUrl;
    public String description;
    public List<VideoDataInfo> videos;
}
