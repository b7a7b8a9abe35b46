/*
 * Marks the profile as changed whenever an interest tag is deleted in the interests adapter; the
 * tag's value is not used.
 */
package com.cmcm.user.account;

import com.cmcm.user.adapter.EditInterestsAdapter;

final class EditAttribActivityInterestDeleteListener implements EditInterestsAdapter.SelectListener {
    final EditAttribActivity activity;

    EditAttribActivityInterestDeleteListener(EditAttribActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onTagDeleted(String tag) {
        this.activity.markProfileChanged();
    }
}
