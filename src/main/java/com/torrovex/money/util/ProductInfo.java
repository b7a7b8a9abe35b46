package com.torrovex.money.util;

import java.util.ArrayList;
import java.util.List;

/**
 * The recharge list that the server offers: its commodities and the offer's figures.
 */
public class ProductInfo {

    public List<Commodity> commodities = new ArrayList<>();
    public long endAt;
    public int alert;
    public long gold;
    public int first;
    public int showSpgateway;
    public long firstOrderExpired;
    public String homeUrl;
    public String channel;
}
