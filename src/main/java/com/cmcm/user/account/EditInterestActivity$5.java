package com.cmcm.user.account;

import com.cmcm.user.adapter.EditInterestsAdapter;

/**
 * On removing a selected tag, puts it back in the recommended list only if the server offered it.
 */
final class EditInterestActivity$5 implements EditInterestsAdapter.SelectListener {
    final EditInterestActivity activity;

    EditInterestActivity$5(EditInterestActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onTagDeleted(String s) {
        if (activity.interestList.contains(s)) {
            activity.recommendAdapter.addTag(s);
        }
        EditInterestActivity.access$5600(activity);
    }
}
