package com.cmcm.market;

/**
 * Failure handler: clears the list so the empty view is shown.
 */
final class ActivityHomeFra$1$2 implements Runnable {
    final ActivityHomeFra$1 outer;

    ActivityHomeFra$1$2(ActivityHomeFra$1 activityHomeFra$1) {
        outer = activityHomeFra$1;
    }

    @Override
    public final void run() {
        // Skips updating views once the fragment is detached.
        if (outer.owner.isDetached()) {
            return;
        }
        outer.owner.activities.clear();
        ActivityHomeFra.showActivities(outer.owner, outer.owner.activities);
    }
}
