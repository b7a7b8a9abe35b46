package com.cmcm.cmlive.activity.fragment;

import android.widget.PopupWindow;

import com.cmcm.user.tag.TagPreLiveAdapter;

/**
 * When the tag popup closes, the adapter goes back to showing all tags with the filter cleared,
 * then clearTagPopup runs.
 */
final class UpLivePrepareFragmentTagPopupDismissListener implements PopupWindow.OnDismissListener {
    final UpLivePrepareFragment fragment;

    UpLivePrepareFragmentTagPopupDismissListener(UpLivePrepareFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onDismiss() {
        if (this.fragment.tagAdapter != null) {
            TagPreLiveAdapter tagPreLiveAdapter = this.fragment.tagAdapter;
            tagPreLiveAdapter.filteredTags.clear();
            // Clear and then addAll so displayedTags is rebuilt from allTags without duplicates.
            tagPreLiveAdapter.displayedTags.clear();
            tagPreLiveAdapter.displayedTags.addAll(tagPreLiveAdapter.allTags);
            tagPreLiveAdapter.notifyDataSetChanged();
        }
        UpLivePrepareFragment.clearTagPopup(this.fragment);
    }
}
