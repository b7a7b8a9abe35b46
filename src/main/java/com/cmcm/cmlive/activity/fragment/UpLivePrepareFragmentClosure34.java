package com.cmcm.cmlive.activity.fragment;

import android.widget.PopupWindow;

import com.cmcm.user.tag.TagPreLiveAdapter;

/**
 * When the tag popup closes, the adapter goes back to showing all tags with the filter cleared,
 * then access$6100 runs.
 */
final class UpLivePrepareFragmentClosure34 implements PopupWindow.OnDismissListener {
    final UpLivePrepareFragment fragment;

    UpLivePrepareFragmentClosure34(UpLivePrepareFragment fragment) {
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
        UpLivePrepareFragment.access$6100(this.fragment);
    }
}
