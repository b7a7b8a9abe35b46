package com.cmcm.cmlive.activity.fragment;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.letter.view.BO.GroupDetailBo;

import java.util.List;

/**
 * Stores the first group's id as familyId after a successful lookup.
 */
final class UpLivePrepareFragmentFamilyIdCallback implements AsyncActionCallback {
    final UpLivePrepareFragment fragment;

    UpLivePrepareFragmentFamilyIdCallback(UpLivePrepareFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onResult(int result, Object obj) {
        // On any other result familyId is left as it was.
        if (result == 1 && (obj instanceof List)) {
            List boList = (List) obj;
            // An empty list sets familyId to null, which the share button reads as having no
            // family.
            if (boList == null || boList.size() <= 0) {
                this.fragment.familyId = null;
            } else {
                this.fragment.familyId = ((GroupDetailBo) boList.get(0)).userInfo.userId;
            }
        }
    }
}
