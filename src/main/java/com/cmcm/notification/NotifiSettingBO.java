/*
 * Holds the four integer values parsed from the push status response.
 */
package com.cmcm.notification;

public class NotifiSettingBO {
    public int userOff;
    public int followOff;
    public int greetOff;
    public int pushOff;
}
