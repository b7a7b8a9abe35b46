package com.torrovex.cmvideo.chat.bonus;

/**
 * Holds one scrolling item: its payload, size and offset.
 */
public class ScrollItemData {

    //Item的数据
    public Object data;

    public int width;
    public int height;
    public int offset;// 离View外框高度

    private boolean consumed = false;
}
