package com.cmcm.cmlive.activity.fragment;

/**
 * Posted as a Runnable so the description text watcher is attached after the current work
 * finishes. Edits made before it runs do not reach the watcher.
 */
final class PublishShortVideoFragmentDescWatcherAttachRunnable implements Runnable {
    final PublishShortVideoFragment fragment;

    PublishShortVideoFragmentDescWatcherAttachRunnable(PublishShortVideoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        this.fragment.descriptionEdit.addTextChangedListener(this.fragment.textWatcher);
    }
}
