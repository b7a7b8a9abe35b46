package com.torrovex.cmvideo.chat.gift_v2.bean;

/**
 * What a backpack item holds besides its count: the gift, danmaku card or gift piece it stands
 * for, as the bag list's "item_info" gives it.
 */
public class GiftBagItemBeanV2 {

    public String id;
    public String name;
    public int finanType;
    public String img;
    public int effect;
    public int chosen;
    public int giftId;
    public String giftName;
    public String pieceImg;
    public String giftImg;
    public int limit;
    public int gold;
    public String giftImage;
    public int levelRequired;
    public String sticker;
    public int vip;
    public int tab;
    public String previewUrl;
    public int clickStyle;
    public String tipContent;
    public int expAdd;
    public boolean rain;
}
