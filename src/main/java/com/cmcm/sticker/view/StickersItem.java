package com.cmcm.sticker.view;

import com.cm.show.pages.photo.camera.face.StickerBean;

/**
 * A sticker of the sticker panel: the face sticker plus its list type, icon, the anchor level that
 * unlocks it and its download status (a StickersItemView.StickersStatus value).
 */
public class StickersItem extends StickerBean {
    public String type1 = "";
    private String bitmapPath = "";
    private int anchorLevel;
    private byte status = StickersItemView.StickersStatus.Normal;

    public String getBitmapPath() {
        return bitmapPath;
    }

    public void setBitmapPath(String bitmapPath) {
        this.bitmapPath = bitmapPath;
    }

    public int getAnchorLevel() {
        return anchorLevel;
    }

    public void setAnchorLevel(int anchorLevel) {
        this.anchorLevel = anchorLevel;
    }

    public byte getStatus() {
        return status;
    }

    public void setStatus(byte status) {
        this.status = status;
    }
}
