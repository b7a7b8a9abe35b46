/*
 * Empty UDP tunnel type, marked only by implementing BaseTunnel.
 */
package com.cm.network.checker.tunnel;

public class UDPTunnel implements BaseTunnel {

}
