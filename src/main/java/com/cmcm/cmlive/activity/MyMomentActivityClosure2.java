package com.cmcm.cmlive.activity;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * Pull-to-refresh listener; the first callback does nothing.
 */
final class MyMomentActivityClosure2 implements PullToRefreshBase.OnRefreshListener2<ListView> {
	 final MyMomentActivity activity;

	 MyMomentActivityClosure2(MyMomentActivity activity) {
		this.activity = activity;
	}

	 @Override
	 public final void a(
		 PullToRefreshBase<ListView> listViewPullToRefreshBase) {
	 }

	 @Override
	 public final void b(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
		// The second callback reloads only when no load is already running, so repeated pulls
		// start no overlapping requests.
		if (!activity.loading) {
			activity.onClose();
		}
	 }
}
