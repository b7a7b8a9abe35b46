package com.cmcm.market.bean;

import java.io.Serializable;

/**
 * One gift of a mall gift package: its image, name and count.
 */
public class ProductDisplayBean implements Serializable {
    public int num;
    public String img;
    public String name;
}
