package com.cmcm.dynamic.presenter.bo;

import com.cmcm.homepage.followguide.FollowOperateBo;

import java.util.ArrayList;
import java.util.List;

/**
 * A user of the followed-users head row: who they are, the ids of their short videos and the first
 * one's preview; itemType 1 is the current user's own item, 3 an operation slot.
 */
public class UserBO {
    public int itemType;
    public FollowOperateBo followOperateBo;
    public String uid = "";
    public String nickname = "";
    public String face = "";
    public String sex = "";
    public String isVerified = "";
    public String unread = "";
    public int feedCount;
    public List<String> feedIds = new ArrayList<>();
    public String rid = "";
    public String firstFeedPreview = "";
    public String firstFeedPreviewDetail = "";
    public String firstFeedId = "";
    public boolean showReported;
    /** 1: the head opens liveVideo (a live or replay); -1: it plays the short videos of feedIds. */
    public int playType = -1;
    /** Id of the live or replay that the head opens when playType is 1. */
    public String liveVideo;
}
