package com.cmcm.user.follow.impl;

import android.os.Handler;

import com.cm.common.http.HttpManager;
import com.cmcm.dynamic.model.FeedMessage;
import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.homepage.presenter.bo.CardDataBO;
import com.cmcm.user.FollowShortVideoHeadMessage;
import com.cmcm.user.follow.bean.FollowData;
import com.cmcm.user.follow.listener.BaseRequestCommand;
import com.cmcm.user.follow.listener.RequestResultListener;

/**
 * Loads the head section. lastPageId is reset to "0" first so both preloaded and fresh requests
 * start from the first page.
 */
public class FollowHeadRequestCommand extends BaseRequestCommand {
    @Override
    public final void execute(String sessionTag, final Handler handler, final RequestResultListener listener) {
        HomePageDataMgr.getInstance().lastPageId = "0";
        if (tryLoadPreloaded("1", handler, listener)) return;
        FollowShortVideoHeadMessage message = new FollowShortVideoHeadMessage("8", HomePageDataMgr.getInstance().lastPageId,
                new FollowHeadRequestCommand$1(this, handler, listener));
        message.setSessionTag(sessionTag);
        HttpManager.getInstance().send(message);
    }

    @Override
    public final FollowData createData(int resultCode, Object result) {
        FollowData data = new FollowData();
        // Tagged with type "0". On success the whole feed result goes into one card with index
        // 1031.
        data.type = "0";
        if (resultCode != 1 || result == null) {
            data.status = 0;
        } else {
            FeedMessage.Result resultFeeds = (FeedMessage.Result) result;
            CardDataBO cardDataBO = new CardDataBO();
            cardDataBO.index = 1031;
            cardDataBO.data = resultFeeds;
            data.status = 1;
            data.cards.add(cardDataBO);
        }
        return data;
    }
}
