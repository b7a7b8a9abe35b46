/*
 * Base for fragments nested inside another home tab, where visibility depends on both the parent
 * and this fragment's own user-visible hint; tab visibility callbacks are deliberately ignored.
 */
package com.cmcm.user.fra;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.cm.common.runtime.ApplicationDelegate;

public abstract class HomeTabChildBaseFragment extends HomeTabBaseFragment {
    @Override
    public final void onTabVisibilityChanged(boolean visible) {
    }

    @Override
    public final boolean isTabShowing() {
        // A detached child counts as hidden and an invalid activity as showing; a null parent
        // gives false, a HomeTabBaseFragment parent is asked in turn, and any other parent counts
        // as visible, with the result then combined with userVisible.
        if (!isAdded()) {
            return false;
        }
        FragmentActivity ctx = getActivity();
        if (!ApplicationDelegate.getInstance().isContextValid((Context) ctx)) {
            return true;
        }
        boolean parentFragmentVisible;
        if (getParentFragment() == null) {
            parentFragmentVisible = false;
        } else if (getParentFragment() instanceof HomeTabBaseFragment) {
            parentFragmentVisible = ((HomeTabBaseFragment) getParentFragment()).isTabShowing();
        } else {
            parentFragmentVisible = true;
        }
        boolean visible = parentFragmentVisible && this.userVisible;
        if (!visible) {
            return false;
        }
        return true;
    }
}
