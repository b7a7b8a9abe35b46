package com.cmcm.market.bean;

import java.io.Serializable;

/**
 * A tag shown on a mall product: its style type and text.
 */
public class ProductTag implements Serializable {
    public int type;
    public String text;
}
