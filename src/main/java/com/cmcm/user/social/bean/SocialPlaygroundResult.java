/*
 * Holds the list of games a playground card shows, empty by default.
 */
package com.cmcm.user.social.bean;

import com.cmcm.game.match.dao.GameBean;

import java.util.ArrayList;

public class SocialPlaygroundResult {
    public ArrayList<GameBean> games = new ArrayList<>();
}
