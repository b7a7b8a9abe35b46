package com.cmcm.user.account;

import com.cmcm.user.adapter.EditInterestsAdapter;

/**
 * On picking a recommended tag, adds it to the selected list and updates the count.
 */
final class EditInterestActivity$6 implements EditInterestsAdapter.SelectListener {
    final EditInterestActivity activity;

    EditInterestActivity$6(EditInterestActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onTagDeleted(String s) {
        activity.selectedAdapter.addTag(s);
        EditInterestActivity.access$5600(activity);
    }
}
