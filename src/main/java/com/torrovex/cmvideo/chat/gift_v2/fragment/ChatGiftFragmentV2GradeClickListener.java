/*
 * Handles a tap on a grade item. It closes the popup, if one was passed in, and then hands the
 * chosen GiftGrade to the fragment's applyGradeSelection.
 */
package com.torrovex.cmvideo.chat.gift_v2.fragment;

import android.widget.PopupWindow;

import com.torrovex.cmvideo.chat.gift_v2.GiftUtils;
import com.torrovex.cmvideo.chat.gift_v2.bean.GiftGrade;

final class ChatGiftFragmentV2GradeClickListener implements GiftUtils.OnGradeItemClickListener
{
    final ChatGiftFragmentV2 fragment;

    ChatGiftFragmentV2GradeClickListener(ChatGiftFragmentV2 fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onGradeClick(GiftGrade grade, PopupWindow popupWindow)
    {
        // The popup is dismissed before the grade is applied. With a null popup, the grade is
        // still applied.
        if (popupWindow != null)
        {
            popupWindow.dismiss();
        }
        ChatGiftFragmentV2.applyGradeSelection(fragment, grade);
    }
}
