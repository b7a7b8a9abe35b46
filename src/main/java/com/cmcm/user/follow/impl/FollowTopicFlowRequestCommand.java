/*
 * Builds the follow-tab topic flow section. execute fetches the topic flow from
 * TopicDataController with the fixed argument 105 and the session tag. It then posts a task to the
 * handler that runs createData and reports the FollowData to the listener; with a null handler the
 * result is never delivered.
 */
package com.cmcm.user.follow.impl;

import android.os.Handler;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.homepage.presenter.bo.CardDataBO;
import com.cmcm.user.follow.bean.FollowData;
import com.cmcm.user.follow.listener.RequestCommand;
import com.cmcm.user.follow.listener.RequestResultListener;
import com.cmcm.user.topic.controller.TopicDataController;

public class FollowTopicFlowRequestCommand implements RequestCommand {

    @Override
    public final void execute(String sessionTag, Handler handler, final RequestResultListener listener) {
        final Handler uiTheadHandler = handler;
        final RequestResultListener requestResultListener = listener;
        TopicDataController.fetchTopicFlow(105, sessionTag, new AsyncActionCallback() {
            @Override
            public void onResult(final int errorCode, final Object list) {
                if (uiTheadHandler != null) {
                    uiTheadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            FollowData data = createData(errorCode, list);
                            if (requestResultListener != null) {
                                requestResultListener.onResult(true, data, false);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Produces type "3". On error code 1 with a non-null result, the result is read as a
     * CardDataBO and only its data is copied into a new card with index 1047, so other fields of
     * the fetched card are not carried over. Otherwise status is 0 with no cards.
     */
    @Override
    public final FollowData createData(int error, Object list) {
        FollowData data = new FollowData();
        data.type = "3";
        if (error == 1 && list != null) {
            CardDataBO cardDataBO = new CardDataBO();

            cardDataBO.index = 1047;
            cardDataBO.data = ((CardDataBO) list).data;
            data.status = 1;
            data.cards.add(cardDataBO);
        } else {
            data.status = 0;
        }
        return data;
    }

}
