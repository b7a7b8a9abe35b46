/*
 * Holds one public int index, given at construction and open to later change.
 */
package com.cmcm.user.World.bean;

public class WorldTitleItemBean {

    public int index;

    public WorldTitleItemBean(int index) {
        this.index = index;
    }
}
