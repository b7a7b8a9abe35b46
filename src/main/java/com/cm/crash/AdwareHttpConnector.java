package com.cm.crash;

public class AdwareHttpConnector {

    private int mEvent = 0x0;
}
