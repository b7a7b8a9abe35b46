/*
 * Plain data holder for one sketchpad entry: its position and content.
 */
package com.cmcm.game.drawinggame.bean;

public class DoodlePadDataInfo {

    /**
     * 画板位置
     */
    public int doodlePosition;

    /**
     * 画板内容
     */
    public String doodleContent;
}
