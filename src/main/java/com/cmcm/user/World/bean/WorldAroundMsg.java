/*
 * Holds an enabled flag, true by default, and a card list that starts empty rather than null.
 */
package com.cmcm.user.World.bean;

import com.cmcm.homepage.presenter.bo.CardDataBO;

import java.util.ArrayList;

public class WorldAroundMsg {

    public boolean enabled = true;

    public ArrayList<CardDataBO> cardList = new ArrayList<>();
}
