package com.cmcm.user.bag;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.user.fanscard.bean.FansCardInfo;
import com.cmcm.user.fanscard.util.FansCardUtil;

/**
 * Callback that receives result codes 1, 2 or 5 for a fans card. Code 1 passes the card to the
 * activity with argument 2, while 2 and 5 are only reported.
 */
final class MyBagActivityClosure7 implements AsyncActionCallback {
    final MyBagActivity activity;
    final FansCardInfo info;

    MyBagActivityClosure7(MyBagActivity activity, FansCardInfo info) {
        this.activity = activity;
        this.info = info;
    }

    @Override
    public void onResult(int result, Object objParam) {
        // Result codes other than 1, 2 and 5 are ignored.
        if(result == 1){
            activity.useFansCard(info, 2);
        } else if(result == 2) {
            FansCardUtil.reportCardAction(2, 31,
                    info.cardId, info.level, 0);
        } else if(result == 5) {
            FansCardUtil.reportCardAction(2, 30,
                    info.cardId, info.level, 0);
        }
    }
}
