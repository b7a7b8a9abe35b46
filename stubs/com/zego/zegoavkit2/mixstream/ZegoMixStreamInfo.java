// Stand-in for the Zego live video SDK (com.zego.*): one input of a mixed stream and where it goes.
package com.zego.zegoavkit2.mixstream;

public class ZegoMixStreamInfo {
    public String streamID;
    public int top;
    public int left;
    public int bottom;
    public int right;
}
