package com.cmcm.user.login.model;

/**
 * Posted on the EventBus when a web page asks for a phone sign-in: the country code, the phone
 * number and the password the page collected.
 */
public class PhoneLoginEvent {
    public final String country;
    public final String phone;
    public final String password;

    public PhoneLoginEvent(String country, String phone, String password) {
        this.country = country;
        this.phone = phone;
        this.password = password;
    }
}
