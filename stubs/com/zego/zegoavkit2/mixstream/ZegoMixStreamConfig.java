// Stand-in for the Zego live video SDK (com.zego.*): how streams are mixed into one.
package com.zego.zegoavkit2.mixstream;

public class ZegoMixStreamConfig {
    public ZegoMixStreamInfo[] inputStreamList;
    public ZegoMixStreamOutput[] outputList;
    public int outputWidth;
    public int outputHeight;
    public int outputFps;
    public int outputBitrate;
    public int outputBackgroundColor;
    public String outputBackgroundImage;
}
