/*
 * Holds the context and parsed slot data for one click, plus the video dialog currently shown,
 * which the play listener dismisses and clears.
 */
package com.cmcm.homepage.followguide;

import android.content.Context;

/**
 * 运营位的点击处理类
 */
public class FollowOperateClick {

    public FollowOperateVideoDialog dialog;

    public Context context;
    public FollowOperateBo bo;

    /**
     * 清空弹窗引用, 始终返回 null.
     */
    static FollowOperateVideoDialog clearDialog(FollowOperateClick click) {
        click.dialog = null;
        return null;
    }

    public FollowOperateClick(Context context, FollowOperateBo bo) {
        this.context = context;
        this.bo = bo;
    }

}
