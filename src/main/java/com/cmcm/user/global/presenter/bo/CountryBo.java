package com.cmcm.user.global.presenter.bo;

/**
 * One country of the global page: its name and code, the number of its lives, its flag and where
 * it stands on the map.
 */
public class CountryBo {
    public String name;
    public String code;
    public int num;
    public String flagUrl;
    public double lat;
    public double lng;
}
