package com.cmcm.user.personal.fragment;

/**
 * Posts back into the fragment; runs whatever access$7700 does on the thread it is run on.
 */
final class MyAttributeFragmentClosure10 implements Runnable {
    final MyAttributeFragment fragment;

    MyAttributeFragmentClosure10(MyAttributeFragment attributeFragment) {
        this.fragment = attributeFragment;
    }

    @Override
    public final void run() {
        MyAttributeFragment.access$7700(this.fragment);
    }
}
