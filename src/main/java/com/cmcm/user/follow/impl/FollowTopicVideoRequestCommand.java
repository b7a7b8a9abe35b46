/*
 * Builds the follow-tab topic video section. execute first tries the preloaded result under key
 * "5" and returns if that succeeds. Otherwise it fetches the followed-topic video list and posts
 * the createData conversion and the listener call to the handler. The parameters are copied into
 * final locals so the anonymous callback and Runnable can capture them.
 */
package com.cmcm.user.follow.impl;

import android.os.Handler;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.homepage.presenter.bo.CardDataBO;
import com.cmcm.user.follow.bean.FollowData;
import com.cmcm.user.follow.listener.BaseRequestCommand;
import com.cmcm.user.follow.listener.RequestResultListener;
import com.cmcm.user.topic.controller.TopicDataController;

public class FollowTopicVideoRequestCommand extends BaseRequestCommand {

    @Override
    public final void execute(String sessionTag, Handler handler, final RequestResultListener listener) {
        final Handler handlerRet = handler;
        final String sessionTagRet = sessionTag;
        final RequestResultListener listenerRet = listener;
        // When this returns true no fetch is made; the handler and listener are passed on as
        // given.
        if (tryLoadPreloaded("5", handlerRet, listenerRet)) {
            return;
        }
        
        TopicDataController.fetchFollowVideoList(sessionTagRet, new AsyncActionCallback() {
            @Override
            public void onResult(final int errorCode, final Object list) {
                // No handler means the fetched list is dropped without a listener call.
                if (handlerRet != null) {
                    handlerRet.post(new Runnable() {
                        @Override
                        public void run() {
                            FollowData data = createData(errorCode, list);
                            if (listenerRet != null) {
                                listenerRet.onResult(true, data, false);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Mirrors the topic flow conversion with type "4" and card index 1048. On error code 1 with a
     * non-null CardDataBO result, its data is reused in a new card and status is 1; otherwise
     * status is 0 and cards stay empty.
     */
    @Override
    public final FollowData createData(int error, Object list) {
        FollowData data = new FollowData();
        data.type = "4";
        if (error == 1 && list != null) {
            CardDataBO cardDataBO = new CardDataBO();

            cardDataBO.index = 1048;
            cardDataBO.data = ((CardDataBO) list).data;
            data.status = 1;
            data.cards.add(cardDataBO);
        } else {
            data.status = 0;
        }
        return data;
    }

}
