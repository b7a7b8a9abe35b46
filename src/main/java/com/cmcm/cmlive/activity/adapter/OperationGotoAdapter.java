/*
 * Wraps an operation item as a page jump target tagged with the OPERATION source; the item is
 * built from a feed or a game operation, or passed in directly. The item's type string chooses an
 * inner or outer jump, and its url string gives the page index.
 */
package com.cmcm.cmlive.activity.adapter;

import android.text.TextUtils;

import com.cmcm.dynamic.presenter.bo.FeedBO;
import com.cmcm.live.utils.GotoStaticUtil;
import com.torrovex.tasksystem.banner.BannerItemData;
import com.torrovex.tasksystem.operation.GameOperationBo;

public class OperationGotoAdapter implements GotoPage {
    private BannerItemData bannerItem;
    public OperationGotoAdapter(FeedBO feed) {
        this.bannerItem = GotoStaticUtil.fromFeed(feed);
    }
    public OperationGotoAdapter(GameOperationBo gameOperationBo) {
        this.bannerItem = GotoStaticUtil.fromGameOperation(gameOperationBo);
    }

    public OperationGotoAdapter(BannerItemData item) {
        this.bannerItem = item;
    }

    @Override
    public GotoStaticUtil.TYPE getType() {
        // Type "2" means an inner page and "1" an outer one; any other value, null included, gives
        // ERROR.
        if (TextUtils.equals(bannerItem.type, "2")) {
            return GotoStaticUtil.TYPE.INNER;
        } else if (TextUtils.equals(bannerItem.type, "1")) {
            return GotoStaticUtil.TYPE.OUTER;
        } else {
            return GotoStaticUtil.TYPE.ERROR;
        }


    }

    @Override
    public int getPageIndex() {
        String url = bannerItem.url;
        try {
            // Numbers above 100 are used directly as page ids, so "150" returns 150. A non-numeric
            // or null url throws NumberFormatException and falls through to the table below.
            int pageIndex = Integer.parseInt(url);
            if (pageIndex > 100) {
                return pageIndex;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        // Maps operation page codes to global page ids
        switch (url == null ? "" : url) {
            case "1":
                return 1;
            case "2":
                return 2;
            case "3":
                return 3;
            case "4":
                return 4;
            case "5":
                return 5;
            case "6":
                return 6;
            case "7":
                return 7;
            case "8":
                return 8;
            case "9":
                return 9;
            case "10":
                return 10;
            case "11":
                return 11;
            case "13":
                return 13;
            case "19":
                return 19;
            case "21":
                return 21;
            case "25":
                return 29;
            case "29":
                return 35;
            case "33":
                return 41;
            case "34":
                return 42;
            default:
                return -1;
        }
    }

    @Override
    public GotoStaticUtil.SOURCE getSource() {
        return GotoStaticUtil.SOURCE.OPERATION;
    }

}
