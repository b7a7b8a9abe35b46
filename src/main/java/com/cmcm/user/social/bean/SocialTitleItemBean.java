/*
 * Holds one title id for a social title item.
 */
package com.cmcm.user.social.bean;

public class SocialTitleItemBean {
    public int titleId;

    public SocialTitleItemBean(int titleId) {
        this.titleId = titleId;
    }

}
