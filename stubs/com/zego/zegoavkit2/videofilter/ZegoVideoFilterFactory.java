// Stand-in for the Zego live video SDK (com.zego.*): makes the filter applied to captured video.
package com.zego.zegoavkit2.videofilter;

public abstract class ZegoVideoFilterFactory {
}
