package com.cmcm.cmlive.activity;

public class EmotionModel {
    /**
     * Plain data holder for one emotion.
     */
    public int id;
    public String iconUrl;
    public String name;
    public String thumbUrl;
    public int type;
    /** 1 when iconUrl is an animated webp. */
    public int isWebp;
}
