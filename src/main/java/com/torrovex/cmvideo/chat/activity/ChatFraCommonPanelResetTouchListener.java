package com.torrovex.cmvideo.chat.activity;

import android.view.MotionEvent;
import android.view.View;

import com.cmcm.cmlive.activity.fragment.CMVideoPlayerActivity;

final class ChatFraCommonPanelResetTouchListener implements View.OnTouchListener {

    final ChatFraCommon common;

    /**
     * Closes the share panel and resets panels, and stops pager scrolling while chat is visible.
     */
    @Override
    public final boolean onTouch(View view, MotionEvent motionevent) {
        if (common.shareVisible)
            common.toggleSharePanel();
        common.hideInputPanel();
        if (common.hostActivity instanceof CMVideoPlayerActivity)
            if (common.isCommentFragmentAdded() && ((CMVideoPlayerActivity) common.getActivity()).viewPager.canScroll)
                ((CMVideoPlayerActivity) common.getActivity()).viewPager.setIsCanScroll(false);
        // Never consumes the touch, so the view still gets it normally.
        return false;
    }

    ChatFraCommonPanelResetTouchListener(ChatFraCommon common) {
        this.common = common;
    }
}
