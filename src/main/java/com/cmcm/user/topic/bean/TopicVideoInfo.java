package com.cmcm.user.topic.bean;

import com.cmcm.homepage.presenter.bo.CardDataBO;

import java.util.ArrayList;

/**
 * One topic as the topic lists and pages show it: its header fields, the cards of its videos and
 * the small covers of its users.
 */
public class TopicVideoInfo {
    public String topicId;
    public String topicName;
    public String desc;
    public String img;
    public String color;
    public int isFollow;
    public int order;
    public int num;
    public String shareUrl;
    public ArrayList<CardDataBO> cardList = new ArrayList<>();
    public ArrayList<String> smallCovers = new ArrayList<>();
}
