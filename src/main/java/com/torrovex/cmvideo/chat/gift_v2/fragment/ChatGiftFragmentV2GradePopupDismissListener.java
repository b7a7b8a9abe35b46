/*
 * When the grade popup closes, sets the arrow back to its closed drawable if the arrow exists. It
 * then schedules a ChatGiftFragmentV2GradeClickReattachRunnable that resets the grade layout's
 * click listener.
 */
package com.torrovex.cmvideo.chat.gift_v2.fragment;

import android.widget.PopupWindow;

import com.cmcm.livesdk.R;

final class ChatGiftFragmentV2GradePopupDismissListener
    implements PopupWindow.OnDismissListener
{
    final ChatGiftFragmentV2 fragment;

    ChatGiftFragmentV2GradePopupDismissListener(ChatGiftFragmentV2 fragment)
    {
        this.fragment = fragment;
    }
    
    @Override
    public final void onDismiss()
    {
        if (fragment.selectGradeArrow != null)
        {
            fragment.selectGradeArrow.setBackgroundResource(R.drawable.grade_arrow_close);
        }
        // The listener is reset only after a fixed 500 ms delay on mainHandler, not immediately on
        // dismissal.
        fragment.mainHandler.postDelayed(new ChatGiftFragmentV2GradeClickReattachRunnable(this), 500L);
    }
}
