/*
 * Receives the outcome of a contacts upload and updates per-user ServiceConfigManager state before
 * passing a result code to the wrapped callback. On success it stores the earliest contact data
 * time from ContactsManager and today's year-and-day stamp, which
 * RecommendPresenter.shouldSyncContacts compares against. After either outcome it also marks the
 * upload as done.
 */
package com.cmcm.user.recommend.presenter;

import com.cm.common.common.AsyncActionCallback;
import com.cm.crash.ServiceConfigManager;
import com.cmcm.BloodEyeApplication;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.recommend.manager.GuideDataManager;
import com.cmcm.user.recommend.model.ContactsManager;

import java.util.Calendar;

public final class RecommendPresenterUploadContactsCallback implements AsyncActionCallback {
    final AsyncActionCallback callback;
    final RecommendPresenter presenter;
    /**
     * Fixed at true, so a successful reply is always parsed into recommended contacts before it is
     * passed on.
     */
    final boolean sync = true;

    public RecommendPresenterUploadContactsCallback(RecommendPresenter recommendPresenter, AsyncActionCallback asyncActionCallback) {
        this.presenter = recommendPresenter;
        this.callback = asyncActionCallback;
    }

    @Override
    public final void onResult(int i, Object obj) {
        if (i == 1) {
            // Both keys carry the user id, so switching accounts reads separate sync state.
            ServiceConfigManager.getInstance(this.presenter.appContext).saveLong("contacts_latest_update_timestamp" + AccountManager.getInstance().getUserId(), ContactsManager.getInstance().firstDataTime);
            Calendar calendar = Calendar.getInstance();
            // Date stamp built from year and day of year
            String str = "" + calendar.get(1) + calendar.get(6);
            ServiceConfigManager serviceConfig = ServiceConfigManager.getInstance(BloodEyeApplication.getInstance());
            AccountManager accountManager = AccountManager.getInstance();
            // Written before the wrapped callback runs, so a shouldSyncContacts check made from
            // inside that callback already returns false for today.
            serviceConfig.saveString("contacts_latest_sync_date" + accountManager.getUserId(), str);
            if (this.sync) {
                new StringBuilder("RecommendPresenter :: UploadContactsMsg onResult() RESULT_OK: sync objParam = [").append(obj).append("]");
                this.callback.onResult(1, RecommendPresenter.parseRecContacts((String) obj));
            } else {
                new StringBuilder("RecommendPresenter :: UploadContactsMsg onResult() RESULT_OK: objParam = [").append(obj).append("]");
                this.callback.onResult(1, null);
            }
        } else {
            new StringBuilder("RecommendPresenter :: UploadContactsMsg onResult() RESULT_FAILED: objParam = [").append(obj).append("]");
            this.callback.onResult(2, null);
        }
        // Runs after both the success and failure branches, so the upload flag is set to true even
        // when the upload failed.
        GuideDataManager guideDataManager = GuideDataManager.getInstance();
        boolean uploaded = true;
        AccountManager uploadAccountManager = AccountManager.getInstance();
        guideDataManager.serviceConfig.saveBoolean("recommend_contact_upload_".concat(uploadAccountManager.getUserId()), uploaded);
    }
}
