package com.cmcm.user;

final class TestSwitchActMemAllocRunnable implements java.lang.Runnable {
    final int megabytes;
    final TestSwitchAct activity;

    TestSwitchActMemAllocRunnable(TestSwitchAct activity, int megabytes) {
        this.activity = activity;
        this.megabytes = megabytes;
    }

    @Override
    public final void run() {
        // The size is in bytes, so 4 gives 4 * 1024 * 1024 = 4194304. The sum is int, so 2048 or
        // more overflows.
        TestSwitchAct.memBuffer = new byte[(this.megabytes * 1024 * 1024)];
        // The buffer is kept in a static field, so it stays allocated until that field is
        // replaced.
        TestSwitchAct.showToastMessage((CharSequence) new StringBuilder().append(this.megabytes).append("MB allocated").toString());
    }
}
