package com.cmcm.game.playground;

/**
 * One small picture of a playground game: the live room (vid, host uid, title), its image url and
 * stream url.
 */
public class SmallImgInfo {
    public String vid;
    public String uid;
    public String title;
    public String url;
    public String streamUrl;

    public SmallImgInfo(String vid, String uid, String title, String url, String streamUrl) {
        this.vid = vid;
        this.uid = uid;
        this.title = title;
        this.url = url;
        this.streamUrl = streamUrl;
    }
}
