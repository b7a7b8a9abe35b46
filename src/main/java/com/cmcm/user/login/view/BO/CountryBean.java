/*
 * Plain holder for one country entry, with a selected flag defaulting false.
 */
package com.cmcm.user.login.view.BO;

public class CountryBean {
    public String countryName;
    public String countryCode;
    public String dialCode;
    public boolean selected = false;

}
