// Stand-in for the Zego live video SDK (com.zego.*): where a mixed stream goes.
package com.zego.zegoavkit2.mixstream;

public class ZegoMixStreamOutput {
    public boolean isUrl;
    public String target;
}
