/*
 * Describes a notification's jump target as an inner page whose index is the id given at
 * construction, with NOTIFICATION as the source.
 */
package com.cmcm.cmlive.activity.adapter;

import com.cmcm.live.utils.GotoStaticUtil;

public class NotificationAdapter  implements GotoPage {
    private int targetId;
    public NotificationAdapter (int targetId) {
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
        return GotoStaticUtil.SOURCE.NOTIFICATION;
    }

}
