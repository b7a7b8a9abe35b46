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

    public class User{
    }
}
