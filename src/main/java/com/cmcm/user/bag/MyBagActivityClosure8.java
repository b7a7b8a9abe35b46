package com.cmcm.user.bag;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.user.fanscard.bean.FansCardInfo;
import com.cmcm.user.fanscard.util.FansCardUtil;

/**
 * Reports action 32 only when the result is 1 and info is present. Every other case is silently
 * dropped.
 */
final class MyBagActivityClosure8 implements AsyncActionCallback {
    final MyBagActivity activity;
    final FansCardInfo info;

    MyBagActivityClosure8(MyBagActivity activity, FansCardInfo info) {
        this.activity = activity;
        this.info = info;
    }

    @Override
    public void onResult(int result, Object objParam) {
        if(result == 1 && info != null){
            FansCardUtil.reportCardAction(2, 32,
                    info.cardId, info.level, 0);
        }
    }
}
