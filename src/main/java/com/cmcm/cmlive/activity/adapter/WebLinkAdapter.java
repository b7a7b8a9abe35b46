/*
 * Describes a web link's jump target as an inner page whose index is the id given at construction,
 * with WEB_LINK as the source.
 */
package com.cmcm.cmlive.activity.adapter;

import com.cmcm.live.utils.GotoStaticUtil;

public class WebLinkAdapter implements GotoPage {
    private int targetId;
    public WebLinkAdapter (int targetId) {
        this.targetId = targetId;
    }

    @Override
    public GotoStaticUtil.TYPE getType() {
        return GotoStaticUtil.TYPE.INNER;
    }

    @Override
    public int getPageIndex() {
        return targetId;
    }

    @Override
    public GotoStaticUtil.SOURCE getSource() {
        return GotoStaticUtil.SOURCE.WEB_LINK;
    }
}
