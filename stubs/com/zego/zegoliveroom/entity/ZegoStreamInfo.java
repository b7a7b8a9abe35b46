// Stand-in for the Zego live video SDK (com.zego.*): a stream of a room.
package com.zego.zegoliveroom.entity;

public class ZegoStreamInfo {
    public String userID;
    public String userName;
    public String streamID;
    public String extraInfo;
}
