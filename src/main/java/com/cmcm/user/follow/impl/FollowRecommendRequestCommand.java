/*
 * Builds the follow-tab recommendation section. execute asks RecommendManager for follow
 * recommendations with the session tag. The callback posts a task to the handler that converts the
 * result through createData and hands it to the listener; nothing is delivered when the handler is
 * null.
 */
package com.cmcm.user.follow.impl;

import android.os.Handler;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.homepage.presenter.bo.CardDataBO;
import com.cmcm.user.follow.bean.FollowData;
import com.cmcm.user.follow.listener.RequestCommand;
import com.cmcm.user.follow.listener.RequestResultListener;
import com.cmcm.user.guide.RecommendManager;

import java.util.ArrayList;

public class FollowRecommendRequestCommand implements RequestCommand {

    @Override
    public final void execute(String sessionTag, Handler handler, final RequestResultListener listener) {
        final Handler uiTheadHandler = handler;
        final RequestResultListener requestResultListener = listener;
        RecommendManager.getInstance();
        RecommendManager.requestFollowRecommend(sessionTag, new AsyncActionCallback() {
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
     * Status is 1 only for error code 1 with a non-null result, which is expected to be an
     * ArrayList. A non-empty list becomes a single card with index 1019 that holds the whole list,
     * so a list of 5 items yields one card, not five.
     */
    @Override
    public final FollowData createData(int error, Object list) {
        FollowData data = new FollowData();
        data.type = "2";
        if (error == 1 && list != null) {
            data.status = 1;

            try {
                ArrayList arrDatas = (ArrayList) list;
                // An empty list still gives status 1 but no cards. So does a result of another
                // type, whose ClassCastException is caught below.
                if(arrDatas.size()>0){
                    CardDataBO cardDataBO = new CardDataBO();
                    cardDataBO.index = 1019;
                    cardDataBO.data = arrDatas;
                    data.cards.add(cardDataBO);
                }
             } catch (ClassCastException e) {
                e.printStackTrace();
            }

        } else {
            data.status = 0;
        }
        return data;
    }

}
