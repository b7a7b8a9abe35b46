package com.torrovex.cmvideo.chat.bonus;

/**
 * Holds one scrolling item: its payload, size and offset.
 */
public class ScrollItemData {

    //Item的数据
    public Object data;

    // Kind of item (2 bonus box, 5 lucky plate ...) and, for a box, its progress out of total.
    public int type;
    public int progress;
    public int total;

    public int width;
    public int height;
    public int offset;// 离View外框高度

    private boolean consumed = false;
}
