package com.cmcm.letter.util;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.letter.view.BO.GroupDetailBo;

import java.util.List;

/**
 * Blacklist query result: marks each user entry of the list as shielded in the dispatcher.
 */
public final class LetterDispatcherBlacklistCallback implements AsyncActionCallback {
    final LetterDispatcher dispatcher;

    public LetterDispatcherBlacklistCallback(LetterDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public final void onResult(int code, Object obj) {
        // Only a successful list result is handled. Other codes or types leave the flags as they
        // are.
        if (code == 1 && obj instanceof List) {
            List<GroupDetailBo> list = (List<GroupDetailBo>) obj;
            if (list == null || list.size() == 0) {
                return;
            }
            for (GroupDetailBo detailBo : list) {
                // Only type 1 entries that have user info set the flag.
                if (detailBo.type == 1 && detailBo.userInfo != null) {
                    dispatcher.setShieldFlag(detailBo.userInfo.userId, 1);
                }
            }
        }
    }
}
