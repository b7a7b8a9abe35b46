/*
 * Holds the settings for creating a live video, with defaults for the client type, the size
 * limits, the visibility and the enabled flag; its only method creates the forbid info on first
 * use.
 */
package com.cmcm.cmlive.activity;

import com.cmcm.user.account.UserForbidBO;

public class CreateVideoInfo {
    String category;
    String clientType = "androidzhubo";
    String coverUrl;
    String description;
    int extraFlagA = 0;
    int extraFlagB = 0;
    int frameRate;
    public String streamKey;
    String tags;
    String title;
    UserForbidBO userForbid;
    int visibility = -1;
    int ownerType;
    String roomId;
    int liveMode;
    int payType;
    String location;
    long startTime;
    int maxWidth = 680;
    int maxHeight = 550;
    int minHeight = 368;
    int videoWidth = 640;
    int videoRate;
    boolean enabled = true;

    /**
     * Lazily creates the object on first call, so callers never get null and later calls return
     * the same instance.
     */
    public final UserForbidBO getUserForbid() {
        if (this.userForbid == null) {
            this.userForbid = new UserForbidBO();
        }
        return this.userForbid;
    }
}
