/*
 * On a press, makes the custom-amount panel the chosen paid option: selected background and tag
 * "1", both preset gold panels deselected, goldAmount taken from paidGold3Input, and page button 9
 * reported.
 */
package com.cmcm.cmlive.activity.fragment;

import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.cmcm.livesdk.R;
import com.cmcm.util.UIUtil;

final class UpLivePrepareFragmentClosure43 implements View.OnTouchListener {
    final UpLivePrepareFragment fragment;

    UpLivePrepareFragmentClosure43(UpLivePrepareFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // Action 0 is MotionEvent.ACTION_DOWN, so this runs once per press, not on moves or
        // release.
        if (event.getAction() == 0) {
            this.fragment.paidEditPanel.setBackgroundResource(R.drawable.uplive_prepare_paid_selected_bg);
            this.fragment.paidEditPanel.setTag("1");
            this.fragment.paidGold1Panel.setSelected(false);
            this.fragment.paidGold2Panel.setSelected(false);
            // An empty input clears the hint and sets the amount to 0; otherwise the typed text is
            // parsed.
            if (TextUtils.isEmpty(this.fragment.paidGold3Input.getText().toString())) {
                this.fragment.paidGold3Input.setHint("");
                this.fragment.goldAmount = 0L;
            } else {
                this.fragment.goldAmount = UIUtil.Digital.parseLong(this.fragment.paidGold3Input.getText().toString());
            }
            this.fragment.reportPageButton(9);
        }
        // Returning false lets the input field still receive the touch.
        return false;
    }
}
