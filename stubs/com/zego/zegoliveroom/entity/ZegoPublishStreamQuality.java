// Stand-in for the Zego live video SDK (com.zego.*): the quality of the published stream.
package com.zego.zegoliveroom.entity;

public class ZegoPublishStreamQuality {
    public double vnetFps;
    public double vkbps;
    public double akbps;
    public int rtt;
    public int pktLostRate;
    public int quality;
    public boolean isHardwareVenc;
}
