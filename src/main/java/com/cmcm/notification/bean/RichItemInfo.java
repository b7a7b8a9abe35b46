/*
 * Plain data for one listed user row, filled from list replies.
 */
package com.cmcm.notification.bean;

public class RichItemInfo {
    public String uid;
    public String nickname;
    public String faceUrl;
    public int contribution;
    public int remindState;

}
