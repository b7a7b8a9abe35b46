/*
 * Attached to the refresh layout, it closes the input panel on every touch; returning false lets
 * the layout still handle the event, so swiping and refreshing keep working.
 */
package com.torrovex.cmvideo.chat.whisper.view;

import android.view.MotionEvent;
import android.view.View;

final class InputHideTouchListener implements View.OnTouchListener {

    final WhisperChatFra fragment;

    InputHideTouchListener(WhisperChatFra fra) {
        fragment = fra;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        fragment.inputMethod.resetPanel();
        return false;
    }
}
