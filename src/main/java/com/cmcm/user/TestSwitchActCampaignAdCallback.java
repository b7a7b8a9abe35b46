package com.cmcm.user;

import com.cm.common.common.AsyncActionCallback;

final class TestSwitchActCampaignAdCallback implements AsyncActionCallback {
    final TestSwitchAct activity;

    TestSwitchActCampaignAdCallback(TestSwitchAct activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(int i, Object obj) {
        // onResult may come on any thread, so handling moves to the main handler.
        this.activity.mainHandler.post(new CampaignAdResultTask(this, i, obj));
    }
}
