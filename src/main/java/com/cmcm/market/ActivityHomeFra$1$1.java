package com.cmcm.market;

import com.cmcm.market.infoc.ActivityCenterReport;

import java.util.List;

/**
 * Runs on the UI thread with a successful load.
 */
final class ActivityHomeFra$1$1 implements Runnable {
    final ActivityHomeFra$1 outer;

    final List results;
    ActivityHomeFra$1$1(ActivityHomeFra$1 activityHomeFra$1, List list) {
        outer = activityHomeFra$1;
        results = list;
    }

    @Override
    public final void run() {
        // A detached fragment must not touch its views.
        if (outer.owner.isDetached()) {
            return;
        }
        outer.owner.activities.clear();
        outer.owner.activities.addAll(results);
        // A null results reports zero, but addAll above would already have thrown on null.
        ActivityCenterReport.Companion.reportActivityCount(results == null ? 0 : results.size());
        ActivityHomeFra.showActivities(outer.owner, outer.owner.activities);
    }
}
