package com.cm.network.checker.tunnel;

/**
 * 不同协议的通道
 */
public interface BaseTunnel {

}
