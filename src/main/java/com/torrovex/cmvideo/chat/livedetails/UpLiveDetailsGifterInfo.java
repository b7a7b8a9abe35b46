/*
 * Holds one gifter row parsed from the reply's gifter_list.
 */
package com.torrovex.cmvideo.chat.livedetails;

public class UpLiveDetailsGifterInfo {
    public String uid;
    public String nickname;
    public String avatarUrl;
    int contribution;
}
