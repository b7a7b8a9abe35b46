package com.cmcm.letter.Presenter;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.dynamic.presenter.NoticePresenter;
import com.cmcm.letter.data.DataController;

/**
 * Decides the red dot of the home screen's message tab: it shows while letters are unread or the
 * moment entry has unread notices. The callback gets 1 to show the dot, 2 to hide it.
 */
public class HomeRedPointPresenter extends DataController.DataControllCb {

    private static HomeRedPointPresenter sInstance;

    public AsyncActionCallback callback;
    /** True when the last check found something new: unread letters or unread moment notices. */
    public boolean hasNewMoment = false;

    private HomeRedPointPresenter() {
    }

    public static synchronized HomeRedPointPresenter getInstance() {
        if (sInstance == null) {
            sInstance = new HomeRedPointPresenter();
        }
        return sInstance;
    }

    public static synchronized boolean isReleased() {
        return sInstance == null;
    }

    /** Counts the unread letters again and reports the dot's state to the callback. */
    public final void loadLatest() {
        DataController.getInstance().queryUnreadCounts(this);
    }

    @Override
    public void onCountsLoaded(int unread, int direction) {
        hasNewMoment = unread > 0 || NoticePresenter.getInstance().momentEntryMsg.hasUnread();
        if (callback != null) {
            callback.onResult(hasNewMoment ? 1 : 2, unread);
        }
    }
}
