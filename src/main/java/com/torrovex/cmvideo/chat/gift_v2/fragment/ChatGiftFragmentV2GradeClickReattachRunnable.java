/*
 * Delayed step of the grade popup's dismissal. It sets the fragment as selectGradeLayout's click
 * listener, so taps on that layout reach the fragment.
 */
package com.torrovex.cmvideo.chat.gift_v2.fragment;

final class ChatGiftFragmentV2GradeClickReattachRunnable
    implements Runnable
{
    final ChatGiftFragmentV2GradePopupDismissListener outer;

    ChatGiftFragmentV2GradeClickReattachRunnable(ChatGiftFragmentV2GradePopupDismissListener outer)
    {
        this.outer = outer;
    }
    
    @Override
    public final void run()
    {
        outer.fragment.selectGradeLayout.setOnClickListener(outer.fragment);
    }
}
