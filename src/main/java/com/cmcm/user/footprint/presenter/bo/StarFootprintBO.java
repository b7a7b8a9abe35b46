/*
 * Adds an activity type plus live and verified flags, as integers, to the shared fields.
 */
package com.cmcm.user.footprint.presenter.bo;

public class StarFootprintBO extends BaseFootprintBO{
    public int activeType;
    public int isLive;
    public int isVerified;
}
