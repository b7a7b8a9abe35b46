package com.cmcm.user;

import android.support.v4.widget.SwipeRefreshLayout;

/**
 * Empty refresh callback; the spinner does not stop by itself.
 */
final class AbstractTemplateFragment$1 implements SwipeRefreshLayout.OnRefreshListener {
    final AbstractTemplateFragment fragment;

    AbstractTemplateFragment$1(AbstractTemplateFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onRefresh() {
    }
}
