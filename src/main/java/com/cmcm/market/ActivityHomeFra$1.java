package com.cmcm.market;

import java.util.List;

/**
 * Receives load results off the UI thread and hands them to uiHandler.
 */
final class ActivityHomeFra$1 implements CommonActivityListerner {
    final ActivityHomeFra owner;

    ActivityHomeFra$1(ActivityHomeFra activityhomefra) {
        owner = activityhomefra;
    }

    @Override
    public final void onSuccess(Object obj) {
        List list = (List)obj;
        // Views must only change on the UI thread.
        owner.mainHandler.post(new ActivityHomeFra$1$1(this, list));
    }

    @Override
    public final void onFailure() {
        owner.mainHandler.post(new ActivityHomeFra$1$2(this));
    }
}
