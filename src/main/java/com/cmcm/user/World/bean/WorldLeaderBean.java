package com.cmcm.user.World.bean;

import java.util.ArrayList;

public class WorldLeaderBean {
    public String title;
    public String subtitle;
    public String description;
    public String imageUrl;
    /**
     * Starts as an empty list, so tags can be added without a null check.
     */
    public ArrayList<String> tags = new ArrayList<>();
    /** Background colour of the card, e.g. "#3F51B5". */
    public String background;
    /** Target the card opens. */
    public String link;
    /** Avatar URLs of the users shown on the card. */
    public ArrayList<String> faces = new ArrayList<>();

    public class User{
    }
}
