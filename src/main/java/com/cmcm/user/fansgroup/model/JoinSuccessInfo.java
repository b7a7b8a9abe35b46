/*
 * Pairs an anchor id with a vid, both set once by the constructor.
 */
package com.cmcm.user.fansgroup.model;

public class JoinSuccessInfo {
    public String anchorId;
    public String vid;

    public JoinSuccessInfo(String anchorId, String vid) {
        this.anchorId = anchorId;
        this.vid = vid;
    }
}
