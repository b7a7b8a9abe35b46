/*
 * Holds a video list and a card list, each created empty so readers need no null check.
 */
package com.cmcm.user.World.bean;

import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.homepage.presenter.bo.CardDataBO;

import java.util.ArrayList;

public class WorldStarMsg {

    public ArrayList<VideoDataInfo> videoList = new ArrayList<>();

    public ArrayList<CardDataBO> cardList = new ArrayList<>();
}
