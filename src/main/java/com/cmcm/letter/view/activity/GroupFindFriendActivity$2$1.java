package com.cmcm.letter.view.activity;

/**
 * Ends the pull-to-refresh animation when there is nothing more to load.
 */
final class GroupFindFriendActivity$2$1 implements Runnable {
    final GroupFindFriendActivity$2 listener;

    GroupFindFriendActivity$2$1(GroupFindFriendActivity$2 outer) {
        this.listener = outer;
    }

    /**
     * Runs from a post on the list view, so it executes after the refresh callback has returned.
     */
    public final void run() {
        listener.activity.listView.i();
    }
}
