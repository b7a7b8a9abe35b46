package com.cm.show.pages.photo.camera.face;

/**
 * A face sticker the recorder can apply: its id ("0" is no sticker), name, type and the url of its
 * resource pack.
 */
public class StickerBean {
    public String id = "";
    public String name = "";
    public String type = "";
    public String url = "";
}
