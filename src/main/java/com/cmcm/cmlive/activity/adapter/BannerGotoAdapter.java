/*
 * Maps a banner item to a navigation target. The source is always BANNER, the page index comes
 * from the item, and the type comes from the item's type string.
 */
package com.cmcm.cmlive.activity.adapter;

import android.text.TextUtils;

import com.cmcm.live.utils.GotoStaticUtil;
import com.torrovex.tasksystem.banner.BannerItemData;

public class BannerGotoAdapter implements GotoPage{

    private BannerItemData itemData = null;

    public BannerGotoAdapter(BannerItemData bean) {
        itemData = bean;
    }

    @Override
    public GotoStaticUtil.SOURCE getSource() {
        return GotoStaticUtil.SOURCE.BANNER;
    }

    @Override
    public GotoStaticUtil.TYPE getType() {
        // TextUtils.equals tolerates a null type: "2" gives INNER, "1" gives OUTER, and anything
        // else, null included, gives ERROR.
        if (TextUtils.equals(itemData.type, "2")) {
            return  GotoStaticUtil.TYPE.INNER;
        } else if (TextUtils.equals(itemData.type, "1")) {
            return  GotoStaticUtil.TYPE.OUTER;
        } else {
            return  GotoStaticUtil.TYPE.ERROR;
        }
    }

    @Override
    public int getPageIndex() {
        return itemData.getPage();
    }
}
