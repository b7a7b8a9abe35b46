/*
 * Plain data holder for one game's type code, name and icon string.
 */
package com.cmcm.game.drawinggame.bean;

public class SupportAudioGame {
    public int gameType;
    public String gameName;
    public String gameIcon;
}
