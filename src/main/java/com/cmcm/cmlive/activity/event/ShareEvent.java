/*
 * Holds share data (video info, text, mode and source codes); callers fill the fields by direct
 * assignment.
 */
package com.cmcm.cmlive.activity.event;

import com.cmcm.cmlive.activity.VideoDataInfo;

public class ShareEvent {

    public VideoDataInfo videoInfo;
    public String shareText;
    public int shareMode;
    public int shareFrom;

    public static class ShareType {
    }


}
