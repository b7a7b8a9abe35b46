package com.cmcm.user.personal.fragment;

/**
 * Posts back into the fragment; runs whatever applyBindStatus does on the thread it is run on.
 */
final class MyAttributeFragmentBindStatusCheckRunnable implements Runnable {
    final MyAttributeFragment fragment;

    MyAttributeFragmentBindStatusCheckRunnable(MyAttributeFragment attributeFragment) {
        this.fragment = attributeFragment;
    }

    @Override
    public final void run() {
        MyAttributeFragment.applyBindStatus(this.fragment);
    }
}
