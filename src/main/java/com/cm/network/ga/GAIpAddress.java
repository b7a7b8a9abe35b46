/*
 * Holds the same two GA address literals that GADnsHandler returns, plus a mutable ipVersion
 * starting at 1.
 */
package com.cm.network.ga;

/**
 * GA IP 列表
 */
public class GAIpAddress {
    public static final String[] ADDRESSES = {"203.0.113.1", "203.0.113.2"};
    public static int ipVersion = 1;
}
