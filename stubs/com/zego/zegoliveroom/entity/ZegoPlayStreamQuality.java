// Stand-in for the Zego live video SDK (com.zego.*): the quality of a played stream.
package com.zego.zegoliveroom.entity;

public class ZegoPlayStreamQuality {
    public double vdecFps;
    public double vkbps;
    public double akbps;
    public int quality;
    public double pktLostRate;
}
