/*
 * Holds the fields shared by both footprint record types; the string fields default to empty.
 */
package com.cmcm.user.footprint.presenter.bo;

public class BaseFootprintBO {
    public String uid = "";
    public String name = "";
    public String logo = "";
    public int level;
    public long time;
}
